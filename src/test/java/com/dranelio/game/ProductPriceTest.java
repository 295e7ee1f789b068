/*
 * Checks that "queryGoogleProductDetails" produces exactly one backProductPrice callback, listing
 * each product with its price, currency code, symbol and local price string.
 */
package com.dranelio.game;

import static org.junit.Assert.assertEquals;

import com.pelvira.cookingclash.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ProductPriceTest {

    @Test
    public void pricesOfTheServersProductsFromBillingReachTheGame() throws Exception {
        Host.launch();
        MainActivity.getMsg("SdkCallBackHelperInited", "");
        // The query is posted right after the ready call, and one settle covers both.
        MainActivity.postMsg("queryGoogleProductDetails", "", true);
        Host.settle();

        // The ids come from /order/products, the prices from billing's catalogue; the list is sent once.
        assertEquals(Collections.singletonList("JavaBack.backProductPrice(\"SfSdk\",\"1\",\"{\"jsonArray\":["
                        + "{\"productId\":\"cookingclash_gems_100\",\"productPrice\":0.99,\"currency\":\"USD\",\"currencySymbol\":\"$\",\"localPrice\":\"0.99\"},"
                        + "{\"productId\":\"cookingclash_gems_550\",\"productPrice\":4.99,\"currency\":\"USD\",\"currencySymbol\":\"$\",\"localPrice\":\"4.99\"},"
                        + "{\"productId\":\"cookingclash_starter_pack\",\"productPrice\":1.99,\"currency\":\"USD\",\"currencySymbol\":\"$\",\"localPrice\":\"1.99\"}"
                        + "]}\");"),
                Host.GAME_MESSAGES.stream().filter(m -> m.startsWith("JavaBack.backProductPrice(")).collect(Collectors.toList()));
    }
}
