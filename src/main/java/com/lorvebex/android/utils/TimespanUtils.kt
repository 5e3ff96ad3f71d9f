/*
 * Decides whether a tournament is running at a given moment and builds the day-by-day grid of
 * timespans shown for a category. The grid uses the category's sorted timespans when there are
 * any, and otherwise one generated full-day FakeTimespan per tournament day. It then inserts a
 * single null spacer after the current timespan, or at the start or end when no timespan contains
 * the current time. The activity checks treat a non-bracket category without timespans as ongoing,
 * and otherwise look for a timespan or bracket round that encloses the moment.
 */
package com.lorvebex.android.utils

import app.leaderboard.CountResult
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.FakeTimespan
import com.lorvebex.android.model.ITimespan
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.model.TournamentType
import org.joda.time.DateTime
import org.joda.time.Days

object TimespanUtils {
    /**
     * Scans the whole list without stopping, so when timespans overlap the last match wins; -1
     * means none contains now.
     */
    private fun indexOfCurrentTimespan(tss: List<ITimespan?>, now: DateTime): Int {
        var result = -1
        for (i in tss.indices) {
            if (isInTimespan(now, tss[i])) {
                result = i
            }
        }
        return result
    }

    private fun isInTimespan(now: DateTime, ts: ITimespan?): Boolean {
        if (ts == null) return false
        val start = ts.startOfDayUTC
        val end = ts.endOfDayUTC
        // Both ends are inclusive here, unlike the strict bounds used in isActiveAt and
        // isActiveNow.
        return (now.isAfter(start) || now.isEqual(start)) &&
                (now.isBefore(end) || now.isEqual(end))
    }

    fun isActiveAt(dateTime: DateTime, tournament: Tournament?): Boolean {
        if (tournament == null || tournament.categories == null || tournament.categories?.isEmpty() == true) {
            return false
        }
        for (cat in tournament.categories ?: emptyList()) {
            // This check runs over every category before any time is compared, so one such
            // category makes the tournament active at any moment.
            if ((cat.timespans?.size ?: 0) == 0 && (tournament.tournament_type != TournamentType.bracket)) {
                // signal that there is a class that is ONGOING
                return true
            }
        }
        for (cat in tournament.categories ?: emptyList()) {
            for (timespan in cat.timespans ?: emptyList()) {
                // Strict comparisons: a moment exactly on a start or end does not count as active.
                if (dateTime.isAfter(timespan.startTimeUTC) && dateTime.isBefore(timespan.endUTC)) {
                    return true
                }
            }
            for (round in cat.bracket_rounds ?: emptyList()) {
                if (dateTime.isAfter(round.getStartDateTimeObj()) && dateTime.isBefore(
                        round.getEndDateTimeObj()
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Applies the same rules as isActiveAt, evaluated at the current UTC time from DateUtils2.
     */
    fun isActiveNow(tournament: Tournament?): Boolean {
        if (tournament == null || tournament.categories == null || tournament.categories?.isEmpty() == true) {
            return false
        }
        for (cat in tournament.categories ?: emptyList()) {
            if ((cat.timespans?.size ?: 0) == 0 && (tournament.tournament_type != TournamentType.bracket)) {
                // signal that there is a class that is ONGOING
                return true
            }
        }
        val now: DateTime = DateUtils2.nowUtc()
        for (cat in tournament.categories ?: emptyList()) {
            for (timespan in cat.timespans ?: emptyList()) {
                if (now.isAfter(timespan.startTimeUTC) && now.isBefore(timespan.endUTC)) {
                    return true
                }
            }
            for (round in cat.bracket_rounds ?: emptyList()) {
                if (now.isAfter(round.getStartDateTimeObj()) && now.isBefore(
                        round.getEndDateTimeObj()
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun buildTimespanGrid(tournament: Tournament, category: Category): CountResult {
        val now: DateTime = DateUtils2.nowUtc()
        var today = -1
        var tss: MutableList<ITimespan?> = ArrayList()
        val catTss = category.timespans
        val totalDays: Int
        if (catTss != null && catTss.isNotEmpty()) {
            tss = category.sortedTimespans!!.toMutableList()
            totalDays = tss.size
            today = indexOfCurrentTimespan(tss, now)
        } else {
            val startDay = tournament.getStartDateLocalDayStart()
            // Example: an end day two days after the start day gives daysBetween 2, and so
            // totalDays 3.
            val totalDaysItems = Days.daysBetween(startDay, tournament.getEndDateLocalDayEnd()).days
            totalDays = totalDaysItems + 1 // start/end days should be inclusive
            var dayIter = DateTime(startDay)
            for (day in 0 until totalDays) {
                // Each generated day runs from the start of that day to 23:59:59.
                val tsE = FakeTimespan(
                    dayIter.withTimeAtStartOfDay(),
                    dayIter.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)
                )
                tss.add(tsE)
                dayIter = dayIter.plusDays(1)
            }
            today = indexOfCurrentTimespan(tss, now)
        }

        if (today > -1) {
            // Example: with three timespans and today at 1, the list becomes t0, t1, null, t2 and
            // today stays 1.
            tss.add(today + 1, null)
        } else {
            val firstTs = tss[0]
            val startFirstDay = firstTs!!.startOfDayUTC
            // No timespan contains now: a moment at or before the first start puts the spacer
            // first and marks index 0, and any later moment appends it and marks the last index.
            if (now.isBefore(startFirstDay) || now.isEqual(startFirstDay)) {
                // add spacer at begin
                tss.add(0, null)
                today = 0
            } else {
                // add spacer at end
                tss.add(null)
                today = tss.size - 1
            }
        }
        // The count adds one for the spacer, so it matches the list's new length.
        return CountResult(totalDays + 1, today, tss)
    }
}
