package jeus.ejb.timer;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Date;
import java.util.function.Consumer;

import javax.ejb.ScheduleExpression;
import javax.ejb.TimerConfig;

import org.junit.jupiter.api.Test;

class ScheduleExpressionInterpretorTest {

	private static Date utc(String time) {
		return Date.from(Instant.parse(time));
	}

	private static ScheduleExpression schedule() {
		// Every expression is read in UTC, the zone of the Z instants the tests expect.
		return new ScheduleExpression().timezone("UTC");
	}

	private static Date next(ScheduleExpression expr, String from) {
		return new ScheduleExpressionInterpretor(expr).getNextExpirationTime(utc(from));
	}

	@Test
	void calendarTimerComputesFirstAndNextTimeout() throws Exception {
		// weekdays at 09:30, starting on Saturday 2026-12-12
		ScheduleExpression expr = schedule().second(0).minute(30).hour(9).dayOfWeek("Mon-Fri")
				.start(utc("2026-12-12T10:00:00Z")).end(utc("2026-12-15T12:00:00Z"));
		ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(expr);
		// 2026-12-12 is a Saturday, so after the start at 10:00 the first weekday match is Monday
		// the 14th at 09:30.
		TimerInformation info = new TimerInformation(Object.class.getMethod("toString"), new TimerConfig(null, false),
				interpretor, null);

		Date first = info.getInitialExpirationTime();
		assertEquals(utc("2026-12-14T09:30:00Z"), first);
		assertEquals(utc("2026-12-15T09:30:00Z"), interpretor.getNextExpirationTimeAfter(first));
		// a time that matches is its own next expiration; "after" moves on
		assertEquals(first, interpretor.getNextExpirationTime(first));

		// a start after the end leaves no timeout
		expr.end(utc("2026-12-13T00:00:00Z"));
		// The new end lies before Monday the 14th at 09:30, the first match after the start.
		assertNull(new TimerInformation(Object.class.getMethod("toString"), null, interpretor, null)
				.getInitialExpirationTime());
	}

	@Test
	void dayOfMonthRules() {
		// 2028 is a leap year, so the last day of February is the 29th.
		assertEquals(utc("2028-02-29T00:00:00Z"), next(schedule().dayOfMonth("Last"), "2028-02-10T05:00:00Z"));
		// February 2027 has 28 days, and "-2" gives 28 − 2 = 26.
		assertEquals(utc("2027-02-26T00:00:00Z"), next(schedule().dayOfMonth("-2"), "2027-02-01T00:00:00Z"));
		assertEquals(utc("2026-12-08T00:00:00Z"), next(schedule().dayOfMonth("2nd Tue"), "2026-12-01T00:00:00Z"));
		assertEquals(utc("2026-12-27T00:00:00Z"), next(schedule().dayOfMonth("Last Sun"), "2026-12-01T00:00:00Z"));
		// a day that February lacks moves to the next month that has it
		assertEquals(utc("2027-03-31T00:00:00Z"), next(schedule().dayOfMonth("31"), "2027-02-01T00:00:00Z"));
		// a range past the month end wraps to its start
		assertEquals(utc("2026-11-28T00:00:00Z"), next(schedule().dayOfMonth("28-3"), "2026-11-04T00:00:00Z"));
		// November has 30 days, so 28-3 covers the 28th to the 30th and the 1st to the 3rd. Just
		// past midnight of the 30th, the 1st comes next.
		assertEquals(utc("2026-12-01T00:00:00Z"), next(schedule().dayOfMonth("28-3"), "2026-11-30T00:00:01Z"));
		// every item of a list counts: numbers beside a literal, and each of two ranges
		assertEquals(utc("2026-12-15T00:00:00Z"), next(schedule().dayOfMonth("15,Last"), "2026-12-01T00:00:00Z"));
		// Both ranges have passed in December, so the next match is January 1.
		assertEquals(utc("2027-01-01T00:00:00Z"), next(schedule().dayOfMonth("1-2,10-11"), "2026-12-12T00:00:00Z"));
		// day of month and day of week together match either
		assertEquals(utc("2026-12-18T00:00:00Z"),
				next(schedule().dayOfMonth("15").dayOfWeek("Fri"), "2026-12-16T00:00:00Z"));
	}

	@Test
	void timeFieldsListsRangesIncrementsAndYears() {
		// Seconds 0, 20 and 40; minutes 50 to 59 then 0 to 10, the range wrapping past the hour's
		// end; hours 1 and 13.
		ScheduleExpression expr = schedule().second("*/20").minute("50-10").hour("1,13");
		// Second 45 is past 40, the last match in minute 10, so the next match is minute 50.
		assertEquals(utc("2026-12-12T01:50:00Z"), next(expr, "2026-12-12T01:10:45Z"));
		// Hour 1 has no match left after 01:59:40.
		assertEquals(utc("2026-12-12T13:00:00Z"), next(expr, "2026-12-12T01:59:50Z"));
		assertEquals(utc("2026-12-13T01:00:00Z"), next(expr, "2026-12-12T13:59:41Z"));

		assertEquals(utc("2027-03-01T00:00:00Z"), next(schedule().dayOfMonth(1).month("Mar").year("2027,2029"), "2026-12-12T00:00:00Z"));
		// 2028 isn't listed, so a second past the 2027 match leads to 2029.
		assertEquals(utc("2029-03-01T00:00:00Z"), next(schedule().dayOfMonth(1).month("Mar").year("2027,2029"), "2027-03-01T00:00:01Z"));
		// No listed year lies ahead, so there is no next expiration.
		assertNull(next(schedule().year("2027"), "2028-01-01T00:00:00Z"));
	}

	@Test
	void persistentTimerScheduleSurvivesItsStringForm() {
		// a persistent timer stores its schedule as a string and rebuilds it when the server starts
		ScheduleExpression expr = schedule().minute("0,30").hour("9,17").dayOfWeek("Mon,Wed")
				.start(utc("2026-01-01T00:00:00Z"));
		String stored = new ScheduleExpressionInterpretor(expr).getScheduleExpressionAsString();
		ScheduleExpressionInterpretor restored = new ScheduleExpressionInterpretor(stored);

		assertTrue(ScheduleExpressionInterpretor.isSameScheduleExpression(expr, restored.getScheduleExpression()));
		assertEquals(expr.getStart(), restored.getScheduleExpression().getStart());
		assertEquals("UTC", restored.getTimeZone());
		// The rebuilt schedule still runs on Mondays and Wednesdays: from Saturday the 12th the
		// next match is Monday the 14th at 09:00.
		assertEquals(utc("2026-12-14T09:00:00Z"), restored.getNextExpirationTime(utc("2026-12-12T10:00:00Z")));
		assertEquals(utc("2026-12-14T09:30:00Z"), restored.getNextExpirationTimeAfter(utc("2026-12-14T09:00:00Z")));

		// A stored form with an unknown key is refused.
		assertThrows(IllegalArgumentException.class, () -> new ScheduleExpressionInterpretor("sec=0,foo=1"));
	}

	@Test
	void invalidExpressionsAreRefused() {
		// An array of a generic type can only be created raw, hence the unchecked cast.
		@SuppressWarnings("unchecked")
		Consumer<ScheduleExpression>[] bad = new Consumer[] {
				(Consumer<ScheduleExpression>) e -> e.hour("24"),
				(Consumer<ScheduleExpression>) e -> e.second("60"),
				(Consumer<ScheduleExpression>) e -> e.month("13"),
				(Consumer<ScheduleExpression>) e -> e.month("Foo"),
				(Consumer<ScheduleExpression>) e -> e.dayOfMonth("-8"),
				(Consumer<ScheduleExpression>) e -> e.dayOfMonth("Lastday"),
				(Consumer<ScheduleExpression>) e -> e.dayOfWeek("8"),
				(Consumer<ScheduleExpression>) e -> e.dayOfWeek("1/2"),
				(Consumer<ScheduleExpression>) e -> e.minute("1,*"),
				(Consumer<ScheduleExpression>) e -> e.minute("1-5/2"),
				(Consumer<ScheduleExpression>) e -> e.year("999"),
				(Consumer<ScheduleExpression>) e -> e.hour(""),
				(Consumer<ScheduleExpression>) e -> e.second("*/0"),
		};
		for (Consumer<ScheduleExpression> change : bad) {
			ScheduleExpression expr = schedule();
			change.accept(expr);
			// Each setter accepts its value; only the interpretor refuses it. The expression's
			// string form names the failing case.
			assertThrows(IllegalArgumentException.class, () -> new ScheduleExpressionInterpretor(expr), expr.toString());
		}
	}
}
