/*
 * A mail built with its Builder, holding gifts built with the nested SFMailGift.Builder. Gifts are
 * added one at a time with addGift, and build copies them into the mail's own list.
 */
package com.sf.sdk.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail to the player, with the gifts it carries.
 */
public class SFMailData {
    private final int type;
    private final String mailId;
    private final String title;
    private final String content;
    private final List<SFMailGift> gifts;

    private SFMailData(Builder builder) {
        this.type = builder.type;
        this.mailId = builder.mailId;
        this.title = builder.title;
        this.content = builder.content;
        // Because of this copy into a new list, gifts added to the builder after build do not
        // appear in mails already built: two addGift calls and build give a mail with 2 gifts,
        // then a third addGift and build give a second mail with 3, while the first keeps 2.
        this.gifts = new ArrayList<>(builder.gifts);
    }

    public int getType() {
        return type;
    }

    public String getMailId() {
        return mailId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the mail's own list, not a copy, so changes made to it show in this mail.
     */
    public List<SFMailGift> getGifts() {
        return gifts;
    }

    public static class Builder {
        private int type;
        private String mailId;
        private String title;
        private String content;
        private final List<SFMailGift> gifts = new ArrayList<>();

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setMailId(String mailId) {
            this.mailId = mailId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Duplicate and null gifts are both kept; nothing checks the gift.
         */
        public Builder addGift(SFMailGift gift) {
            gifts.add(gift);
            return this;
        }

        public SFMailData build() {
            return new SFMailData(this);
        }
    }

    /**
     * A gift: its id and how many.
     */
    public static class SFMailGift {
        private final String giftId;
        private final int giftNum;

        private SFMailGift(Builder builder) {
            this.giftId = builder.giftId;
            this.giftNum = builder.giftNum;
        }

        public String getGiftId() {
            return giftId;
        }

        public int getGiftNum() {
            return giftNum;
        }

        public static class Builder {
            private String giftId;
            /**
             * giftNum stays 0 when setGiftNum is never called, and no range check is made.
             */
            private int giftNum;

            public Builder setGiftId(String giftId) {
                this.giftId = giftId;
                return this;
            }

            public Builder setGiftNum(int giftNum) {
                this.giftNum = giftNum;
                return this;
            }

            public SFMailGift build() {
                return new SFMailGift(this);
            }
        }
    }
}
