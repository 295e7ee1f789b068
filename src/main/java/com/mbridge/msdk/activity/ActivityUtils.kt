/*
 * Small top-level helpers, compiled into a class named ActivityUtils, that build platform and
 * billing objects, fill maps and run callbacks on array elements. Each function works alone: none
 * keeps state or calls another, so they can be called in any order.
 */
@file:JvmName("ActivityUtils")

package com.mbridge.msdk.activity

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.widget.RelativeLayout

import com.android.billingclient.api.BillingResult
import com.sf.sdk.analytics2.Analytics
import com.sf.sdk.common.log.Logger

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

import kotlin.UByte
import kotlin.UByteArray
import kotlin.UInt
import kotlin.UIntArray
import kotlin.ULong
import kotlin.ULongArray
import kotlin.UShort
import kotlin.UShortArray
import kotlin.jvm.internal.Intrinsics
import kotlin.ranges.IntRange
import kotlin.sequences.Sequence

/**
 * Both null checks throw with the passed names in the message before anything else runs; if they
 * pass, the result is just the receiver's length.
 */
fun CharSequence.lengthOf(receiverName: String, function: (Any?) -> Any?, functionName: String): Int {
    Intrinsics.checkNotNullParameter(this, receiverName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return this.length
}

/**
 * i.toUInt() keeps the bit pattern and UInt addition wraps, so 5u.addToUInt(-1) gives 4u and
 * 0u.addToUInt(-1) gives 4294967295u.
 */
fun UInt.addToUInt(i: Int): UInt {
    return this + i.toUInt()
}

/**
 * Uses the inclusive end, so (0..9).addToRangeEnd(2) is 11; the Int sum wraps on overflow.
 */
fun IntRange.addToRangeEnd(i: Int): Int {
    return this.endInclusive + i
}

fun createBundle(key: String, value: String): Bundle {
    val bundle: Bundle = Bundle()
    bundle.putString(key, value)
    return bundle
}

/**
 * The builder receives the response code and debug message before build(), so the result carries
 * both.
 */
fun buildBillingResult(i: Int, str: String): BillingResult {
    val biBillingResultBuilder = BillingResult.newBuilder()
    biBillingResultBuilder.setResponseCode(i)
    biBillingResultBuilder.setDebugMessage(str)
    val biBillingResultBuild = biBillingResultBuilder.build()
    return biBillingResultBuild
}

/**
 * An index outside the array throws IndexOutOfBoundsException before the callback runs; the
 * callback's return value is passed back unchanged, and the same holds for the three variants
 * below.
 */
fun UByteArray.applyUByte(index: Int, callback: (UByte) -> Any?): Any? {
    return callback(this[index])
}

fun UIntArray.applyUInt(index: Int, callback: (UInt) -> Any?): Any? {
    return callback(this[index])
}

fun ULongArray.applyULong(index: Int, callback: (ULong) -> Any?): Any? {
    return callback(this[index])
}

fun UShortArray.applyUShort(index: Int, callback: (UShort) -> Any?): Any? {
    return callback(this[index])
}

/**
 * Any existing value under key is replaced by the new empty list, and the caller fills the
 * returned list, which the map also holds.
 */
fun LinkedHashMap<Any?, Any?>.newListIn(key: Any?): ArrayList<Any?> {
    val arrayList = ArrayList<Any?>()
    this[key] = arrayList
    return arrayList
}

fun MutableMap<Any?, Any?>.newListInMap(key: Any?): ArrayList<Any?> {
    val arrayList = ArrayList<Any?>()
    this[key] = arrayList
    return arrayList
}

/**
 * If key1 equals key2, the second put wins and the map has one entry holding value2.
 */
fun pairMap(key1: String, value1: String, key2: String, value2: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    map[key1] = value1
    map[key2] = value2
    return map
}

/**
 * Checks the receiver and function as lengthOf does, then returns a fresh iterator over the
 * receiver.
 */
fun Iterable<Any?>.iteratorOf(receiverName: String, function: (Any?) -> Any?, functionName: String): Iterator<Any?> {
    Intrinsics.checkNotNullParameter(this, receiverName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return this.iterator()
}

fun Sequence<Any?>.sequenceIteratorOf(receiverName: String, function: (Any?) -> Any?, functionName: String): Iterator<Any?> {
    Intrinsics.checkNotNullParameter(this, receiverName)
    Intrinsics.checkNotNullParameter(function, functionName)
    return this.iterator()
}

/**
 * The Int keys are boxed, and a repeated key leaves value2 in place.
 */
fun putTwo(key1: Int, map: HashMap<Any?, Any?>, value1: String, key2: Int, value2: String) {
    map[key1] = value1
    map[key2] = value2
}

fun AutoCloseable.closeQuietly(): Unit {
    when (this) {
        is AutoCloseable -> {
            this.close()
        }
        is ExecutorService -> {
            if (this !== ForkJoinPool.commonPool()) {
                var isTerminated = this.isTerminated
                if (!isTerminated) {
                    this.shutdown()
                    var interrupted = false
                    while (!isTerminated) {
                        try {
                            isTerminated = this.awaitTermination(1, TimeUnit.DAYS)
                        } catch (e: InterruptedException) {
                            if (!interrupted) {
                                this.shutdownNow()
                                interrupted = true
                            }
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
        }
        is TypedArray -> {
            this.recycle()
        }
        is MediaMetadataRetriever -> {
            this.release()
        }
        is MediaDrm -> {
            this.release()
        }
        else -> throw IllegalArgumentException()
    }
}

/**
 * The log line joins msgString and the runtime class name of msgClass with no separator, so
 * "failed in " plus the class name reads as one sentence.
 */
fun Exception.logException(msgClass: Analytics, msgString: String, msgTag: String): Unit {
    this.printStackTrace()
    Logger.e(msgTag, msgString + msgClass.javaClass.name)
}

/**
 * The rule's anchor id is the hash of the id's tail. For example, "@+id/title" with start 5
 * anchors to "title".hashCode(). A start past the string's length throws
 * StringIndexOutOfBoundsException.
 */
fun addHashedRule(id: String, start: Int, params: RelativeLayout.LayoutParams, verb: Int) {
    params.addRule(verb, id.substring(start).hashCode())
}
