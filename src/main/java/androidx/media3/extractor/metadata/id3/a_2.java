/*
 * Groups three instance callbacks that are chosen by one integer kind with static helpers that
 * share no state. An ID3 frame filter, a value mapper and an extractor factory all read the same
 * kind, so one value fixes an instance's behaviour in all three methods at once. The static
 * methods cast platform ad-services objects, set times on their builders and return the builder
 * for chaining, combine hash codes, and build strings and lists by appending to caller-owned
 * objects.
 */
package androidx.media3.extractor.metadata.id3;

import android.adservices.adselection.AdSelectionManager;
import android.adservices.adselection.AdSelectionOutcome;
import android.adservices.customaudience.FetchAndJoinCustomAudienceRequest;
import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.MeasurementManager;
import android.util.Pair;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Shared callback class with static helpers; the kind passed to the constructor selects the behaviour.
public final class a_2 implements Id3Decoder.FramePredicate, Function, ExtractorsFactory {
    /**
     * Read by each instance method's switch; it is fixed at construction.
     */
    public final int b;

    public a_2(int kind) {
        this.b = kind;
    }

    @Override
    public boolean evaluate(int majorVersion, int frameId0, int frameId1, int frameId2, int frameId3) {
        // Kind 0 accepts no frame; otherwise only COMM and MLLT frames (COM and MLL in version 2)
        switch (b){
            case 0:
                return false;
            default:
                // In versions other than 2 the fourth id must be M or T; in version 2 any fourth
                // value passes once the first three match.
                return (frameId0 == 'C' && frameId1 == 'O' && frameId2 == 'M' && (frameId3 == 'M' || majorVersion == 2)) ||
                       (frameId0 == 'M' && frameId1 == 'L' && frameId2 == 'L' && (frameId3 == 'T' || majorVersion == 2));
        }
    }

    /**
     * With addend 31, multiplier 17 and a list hash of 1, the result is (1 + 31) * 17 = 544; int
     * overflow wraps silently.
     */
    public static int a(int addend, int multiplier, List list) {
        return (list.hashCode() + addend) * multiplier;
    }

    /**
     * The same arithmetic using the map's hash code.
     */
    public static int b(Map map, int addend, int multiplier) {
        return (map.hashCode() + addend) * multiplier;
    }

    /**
     * Unchecked cast, as in the other casting helpers below; an argument of another type throws
     * ClassCastException.
     */
    public static AdSelectionManager d (Object mgrObj) {
        return (AdSelectionManager) mgrObj;
    }

    public static AdSelectionOutcome e (Object outcomeObj) {
        return (AdSelectionOutcome) outcomeObj;
    }

    public static FetchAndJoinCustomAudienceRequest.Builder f(FetchAndJoinCustomAudienceRequest.Builder builder, Instant timestamp) {
        return builder.setActivationTime(timestamp);
    }

    public static DeletionRequest.Builder g(DeletionRequest.Builder builder, Instant timestamp) {
        return builder.setStart(timestamp);
    }

    public static MeasurementManager h(Object mgrObj) {
        return (MeasurementManager) mgrObj;
    }

    public static Class i () {
        return MeasurementManager.class;
    }

    /**
     * The strings come first and the number last, so j(5, "a", "b") gives "ab5".
     */
    public static String j(int number, String strA, String strB) {
        return strA + strB + number;
    }

    /**
     * Mutates the caller's builder and returns its whole text, not only the appended label.
     */
    public static String k(RecyclerView parent, StringBuilder builder) {
        builder.append(parent.exceptionLabel());
        return builder.toString();
    }

    /**
     * A builder holding "x=" with true and ')' yields "x=true)", and the builder keeps that text.
     */
    public static String l(StringBuilder builder, boolean booly, char chary) {
        builder.append(booly);
        builder.append(chary);
        return builder.toString();
    }

    /**
     * Appends one Pair to the caller's list, so duplicates accumulate.
     */
    public static void m(String stra, String strb, ArrayList pairList) {
        pairList.add(new Pair(stra, strb));
    }

    public static void n(StringBuilder stringBuilder, String strA, String strB, String strC, String strD) {
        stringBuilder.append(strA);
        stringBuilder.append(strB);
        stringBuilder.append(strC);
        stringBuilder.append(strD);
    }

    public static FetchAndJoinCustomAudienceRequest.Builder o(FetchAndJoinCustomAudienceRequest.Builder builder, Instant timestamp) {
        return builder.setExpirationTime(timestamp);
    }

    public static DeletionRequest.Builder p(DeletionRequest.Builder builder, Instant timestamp) {
        return builder.setEnd(timestamp);
    }

    @Override
    public Object apply(Object value) {
        // Kind 3 returns the track unchanged, and every other kind maps CuesWithTiming to its
        // start time.
        switch (this.b) {
            case 3: {
                Track track = (Track) value;
                int ignoredFlag = Mp4Extractor.B;
                return track;
            }
            default: {
                CuesWithTiming timedCues = (CuesWithTiming) value;
                Ordering<CuesWithTiming> sorter = CuesWithTimingSubtitle.d;
                long startTime = timedCues.b;
                // An unset time counts as zero
                return startTime == -9223372036854775807L ? 0L : startTime;
            }
        }
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call builds fresh instances in a one-element array; kinds 4, 5 and 8 to 12 choose a
        // format, and any other kind, such as 0, 3, 6 or 7, gets a WavExtractor.
        switch (b){
            case 4:
                return new Extractor[]{
                    new Mp4Extractor(16, SubtitleParser.Factory.a)
                };
            case 5:
                return new Extractor[]{
                    new OggExtractor()
                };
            case 8:
                return new Extractor[]{
                    new Ac3Extractor()
                };
            case 9:
                return new Extractor[]{
                    new Ac4Extractor()
                };
            case 10:
                return new Extractor[]{
                    new AdtsExtractor()
                };
            case 11:
                return new Extractor[]{
                    new PsExtractor()
                };
            case 12:
                return new Extractor[]{
                    new TsExtractor(1, SubtitleParser.Factory.a, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(0))
                };
            default:
                return new Extractor[]{
                    new WavExtractor()
                };
        }
    }
}
