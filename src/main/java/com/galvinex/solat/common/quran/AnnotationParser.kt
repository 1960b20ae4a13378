/*
 * Turns a verse's Arabic text and its annotation ranges into colored HTML, with one color per rule
 * name kept in a private preferences file. Results are cached per item. Saving a rule color
 * empties the cache so the new color takes effect.
 */
package com.galvinex.solat.common.quran

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.util.Log
import com.galvinex.solat.PrivacyPolicy
import com.galvinex.solat.quran.entity.QuranItem
import unnamed.TajweedParser

class AnnotationParser(context: Context) {

  private val prefs = context.getSharedPreferences("annotation", Context.MODE_PRIVATE)
  private val ruleColors get() = prefs.all

  private val cache = HashMap<QuranItem, Spanned>()
  private val logTag = "QuranAnotationParser"

  init {
    ruleColors.keys.forEach {
      Log.d(logTag, it + ", " + ruleColors[it])
    }
  }

  fun toSpanned(quran: QuranItem): Spanned {
    // When needsConsent is false, the text goes to TajweedParser instead and the result is not
    // cached.
    if (!(PrivacyPolicy.Companion).needsConsent()) {
      return TajweedParser().getSpanned(quran.arabicText + "  .")
    }

    val cached = cache[quran]
    if (cached != null) return cached

    val end = quran.arabicText.length
    // Annotations must be sorted by start and must not overlap. Take text of length 10 with ranges
    // 2..4 and 6..8: tags collects 8..10, tagged 6..8, 4..6, tagged 2..4, then 0..2. Reading the
    // tags in reverse rebuilds the text in order. An annotation whose range makes substring throw
    // is skipped.
    val tags = ArrayList<String>()

    var lastSequence = end
    val annotations = quran.annotations
    if (annotations != null) {
      // walk backwards so each annotation's range is cut from the remaining text
      for (i in annotations.size - 1 downTo 0) {
        val annotation = annotations[i]
        try {
          tags.add(quran.arabicText.substring(annotation.end, lastSequence))
          tags.add(getOpenTag(annotation.rule) + quran.arabicText.substring(annotation.start, annotation.end) + "</font>")
          lastSequence = annotation.start
        } catch (e: Exception) {
          continue
        }
      }

      if (lastSequence > 0) {
        tags.add(quran.arabicText.substring(0, lastSequence))
      }

      val builder = StringBuilder()
      for (i in tags.size - 1 downTo 0) {
        builder.append(tags[i])
      }

      builder.append("  .")
      Log.d(logTag, builder.toString())

      val spanned = Html.fromHtml(builder.toString())
      cache[quran] = spanned
      return spanned
    }

    return Html.fromHtml(quran.arabicText)
  }

  fun getOpenTag(rule: String): String {
    val color = ruleColors[rule]
    return if (color == null) "<font>" else "<font color=\"$color\">"
  }

  fun saveRuleColor(rule: String, color: String) {
    // Expects decimal "r,g,b" text, so "255,0,16" becomes "#ff0010". A non-numeric part or fewer
    // than three parts is logged and nothing is saved.
    val tmp = color.split(",")
    try {
      val rgb = String.format("#%02x%02x%02x", tmp[0].toInt(),
          tmp[1].toInt(),
          tmp[2].toInt())
      prefs.edit().putString(rule, rgb).apply()
      cache.clear()
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  fun saveLastModified(timeInMillis: Long) {
    prefs.edit().putLong("lastmodifiedrules", timeInMillis).apply()
  }

  fun getLastModified(): Long {
    return prefs.getLong("lastmodifiedrules", 0)
  }
}
