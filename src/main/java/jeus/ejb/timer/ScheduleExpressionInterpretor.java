/*
 * Turns an EJB ScheduleExpression into sorted sets of allowed values, one per calendar field from
 * second to year, and then finds the next instant that matches all of them. The constructor parses
 * once: each comma-separated item of a field is stored by its kind (wildcard, range, increment or
 * single value). Day-of-month items that depend on the month are kept in encoded form and resolved
 * per month by computeTargetDays. getNextExpirationTime walks a Calendar in the schedule's time
 * zone upward from seconds to year, restarting its loop whenever the minute or a larger field has
 * to move. Static helpers convert an expression to and from a "name=value" string, and compare or
 * hash its seven field strings.
 */
package jeus.ejb.timer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.ejb.ScheduleExpression;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB7;

/**
 * The value sets are filled only by parse, which only the constructors call. Afterwards the
 * calculation methods only read them, and the only later writes go to the two cached string
 * fields.
 */
public class ScheduleExpressionInterpretor implements ExpirationTimeCalculator {

    private static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.timer.schedule");

    /**
     * Maps upper-case three-letter month names to month numbers 1 to 12; parseMonth consults it
     * only for values that start with a letter.
     */
    private static final Map<String, Integer> monthMap = new HashMap<String, Integer>(12);

    /**
     * Holds two kinds of keys: weekday names mapped to 0 (SUN) through 6 (SAT), and ordinal
     * prefixes mapped to multiples of ORDINAL_FACTOR, with LAST mapped to LAST_AS_INTEGER. Adding
     * a prefix value to a weekday value yields the single int that encodes a phrase such as "2ND
     * TUE".
     */
    private static final Map<String, Integer> dayMap = new HashMap<String, Integer>(13);

    /**
     * Field indexes. parse loops over them from SECOND to YEAR, and getExpression,
     * storeExpressionValues and the other per-field switches dispatch on them.
     */
    private static final int SECOND = 0;

    private static final int MINUTE = 1;

    private static final int HOUR = 2;

    private static final int DAY_OF_MONTH = 3;

    private static final int MONTH = 4;

    private static final int DAY_OF_WEEK = 5;

    private static final int YEAR = 6;

    /**
     * Multiplier for the ordinal part of an encoded day-of-month: "3RD WED" becomes 3 * 100 + 3 =
     * 303. Dividing by this factor, or taking the remainder, recovers the ordinal and the weekday.
     */
    private static final int ORDINAL_FACTOR = 100;

    /**
     * Encoded value of a plain "LAST". Values above it encode "LAST <weekday>" as 1000 plus the
     * weekday, so 1005 means the last Friday.
     */
    private static final int LAST_AS_INTEGER = 1000;

    /**
     * Each set holds the allowed values of one field in ascending order, so tailSet followed by
     * first gives the next allowed value at or after a given one.
     */
    private TreeSet<Integer> seconds = new TreeSet<Integer>();

    private TreeSet<Integer> minutes = new TreeSet<Integer>();

    private TreeSet<Integer> hours = new TreeSet<Integer>();

    /**
     * Numeric days 1 to 31 from single values or "*". These are kept even for shorter months; the
     * search moves on to the next month when the next candidate lies past the month's end.
     */
    private TreeSet<Integer> daysOfMonthInNumeral = new TreeSet<Integer>();

    private TreeSet<Integer> months = new TreeSet<Integer>();

    /**
     * Weekdays as 0 to 7, where both 0 and 7 stand for Sunday. The set stays empty when the
     * day-of-week field is skipped in favour of day-of-month.
     */
    private TreeSet<Integer> daysOfWeek = new TreeSet<Integer>();

    /**
     * Empty when the year field is "*", because addAllValuesToSet adds nothing for YEAR. Both the
     * search and getFinalExpirationTime read an empty set as "any year".
     */
    private TreeSet<Integer> years = new TreeSet<Integer>();

    /**
     * Set once any day-of-month range is parsed. The two range ends below keep only the most
     * recent range, while dayOfMonthRanges keeps every one.
     */
    private boolean useDayOfMonthRange;

    private int beginValueForRange;

    private int endValueForRange;

    /**
     * Each entry holds the two encoded ends of one day-of-month range; computeTargetDays resolves
     * them for a given month.
     */
    private List<int[]> dayOfMonthRanges = new ArrayList<int[]>();

    /**
     * The one encoded day-of-month value that is not a plain 1 to 31: a negative offset, LAST or
     * an ordinal weekday. 0 means none, and a later such item in the same list replaces an earlier
     * one.
     */
    private int dayOfMonthInLiteral;

    /**
     * Time-zone ID used for every Calendar built here; it holds the JVM default ID when the
     * expression gives none.
     */
    private String timeZone;

    /**
     * Kept for getFinalExpirationTime, which returns its end date, and for the two string forms.
     */
    private ScheduleExpression scheduleExpression;

    /**
     * Lazily filled caches; they are volatile so that a string built by one thread is seen by the
     * others.
     */
    private volatile String scheduleExprAsString;

    private volatile String scheduleExprAsDebugString;

    /**
     * Name prefixes shared by convertToString and parseFrom. The split pattern in parseFrom
     * repeats the same names, so renaming one means changing both.
     */
    private static final String SECOND_EXPR = "sec=";

    private static final String MINUTE_EXPR = "min=";

    private static final String HOUR_EXPR = "hour=";

    private static final String DAY_OF_MONTH_EXPR = "dayOfMonth=";

    private static final String DAY_OF_WEEK_EXPR = "dayOfWeek=";

    private static final String MONTH_EXPR = "month=";

    private static final String YEAR_EXPR = "year=";

    private static final String START_TIME_EXPR = "start=";

    private static final String END_TIME_EXPR = "end=";

    private static final String TIME_ZONE_EXPR = "timezone=";

    static {
        monthMap.put("JAN", 1);
        monthMap.put("FEB", 2);
        monthMap.put("MAR", 3);
        monthMap.put("APR", 4);
        monthMap.put("MAY", 5);
        monthMap.put("JUN", 6);
        monthMap.put("JUL", 7);
        monthMap.put("AUG", 8);
        monthMap.put("SEP", 9);
        monthMap.put("OCT", 10);
        monthMap.put("NOV", 11);
        monthMap.put("DEC", 12);

        dayMap.put("SUN", 0);
        dayMap.put("MON", 1);
        dayMap.put("TUE", 2);
        dayMap.put("WED", 3);
        dayMap.put("THU", 4);
        dayMap.put("FRI", 5);
        dayMap.put("SAT", 6);
        dayMap.put("1ST", 100);
        dayMap.put("2ND", 200);
        dayMap.put("3RD", 300);
        dayMap.put("4TH", 400);
        dayMap.put("5TH", 500);
        dayMap.put("LAST", LAST_AS_INTEGER);
    }

    /**
     * Creates an instance with no parsed schedule: every set is empty and scheduleExpression is
     * null.
     */
    ScheduleExpressionInterpretor() {
    }

    public ScheduleExpressionInterpretor(ScheduleExpression scheduleExpr) throws IllegalArgumentException {
        // The expression must be stored before parse runs. When a time zone is given, parse logs
        // getScheduleExpressionAsDebugString, and that method reads this field.
        scheduleExpression = scheduleExpr;
        parse(scheduleExpr);
    }

    public ScheduleExpressionInterpretor(String scheduleExprAsString) throws IllegalArgumentException {
        // Rebuilds the expression from the form written by convertToString, then parses it like
        // the other constructor does.
        this(parseFrom(scheduleExprAsString));
    }

    /**
     * Parses each field in order from SECOND to YEAR into its set. Any IllegalArgumentException
     * from a value check aborts construction.
     */
    private void parse(ScheduleExpression scheduleExpr) throws IllegalArgumentException {
        String timezone = scheduleExpr.getTimezone();
        // An absent or empty zone falls back to the JVM default ID; a given one is only trimmed.
        if (timezone == null || timezone.equals("")) {
            timeZone = TimeZone.getDefault().getID();
        } else {
            timeZone = timezone.trim();
            if (logger.isLoggable(JeusMessage_EJB7._4958_LEVEL)) {
                logger.log(JeusMessage_EJB7._4958_LEVEL, JeusMessage_EJB7._4958, TimeZone.getTimeZone(timeZone), getScheduleExpressionAsDebugString());
            }
        }

        for (int exprType = SECOND; exprType <= YEAR; exprType++) {
            String expr = getExpression(scheduleExpr, exprType);
            // getExpression returns null for day-of-month or day-of-week only when the other of
            // the two carries the restriction, so skipping leaves that field's set empty. Every
            // other field must be present.
            if (expr == null || expr.equals("")) {
                // throws exception, except for dayOfMonth, dayOfWeek
                if (exprType == DAY_OF_MONTH || exprType == DAY_OF_WEEK) {
                    continue;
                } else {
                    throw new IllegalArgumentException("Cannot be null or empty.");
                }
            }
            // The whole field is checked before splitting, because StringTokenizer would silently
            // drop a lone "," and leave the set empty.
            checkListSyntaxError(expr);
            // Each comma-separated item adds to the same set, so "0,15,30-35" allows 0, 15 and 30
            // through 35.
            StringTokenizer vTok = new StringTokenizer(expr, ",");
            while (vTok.hasMoreTokens()) {
                String v = vTok.nextToken();
                storeExpressionValues(v, exprType);
            }
        }

    }

    private void checkListSyntaxError(String expr) {
        if (expr.equals(",")) {
            throw new IllegalArgumentException(",");
        } else if (expr.contains(",")) {
            StringTokenizer vTok = new StringTokenizer(expr, ",");
            while (vTok.hasMoreTokens()) {
                String v = vTok.nextToken().trim();
                // '/' operator is not allowed in a comma-separated list.
                // '*" operator is not allowed in a comma-separated list.
                if (v.equals("*") || v.contains("/")) {
                    throw new IllegalArgumentException("Cannot be lists, wild-cards, or increments.");
                }
            }
        }
    }

    /**
     * Returns the trimmed field text, or null when the field is absent. For the two day fields,
     * null also means that the field is to be ignored.
     */
    private String getExpression(ScheduleExpression scheduleExpr, int exprType) {
        switch (exprType) {
        case SECOND:
            return scheduleExpr.getSecond() != null ? scheduleExpr.getSecond().trim() : null;
        case MINUTE:
            return scheduleExpr.getMinute() != null ? scheduleExpr.getMinute().trim() : null;
        case HOUR:
            return scheduleExpr.getHour() != null ? scheduleExpr.getHour().trim() : null;
        // dayOfMonth must be non-empty. When it is "*" while dayOfWeek holds something other than
        // "*", it is ignored, so dayOfMonth="*" with dayOfWeek="MON" means only Mondays.
        case DAY_OF_MONTH: {
            String dayOfMonth = scheduleExpr.getDayOfMonth() != null ? scheduleExpr.getDayOfMonth().trim() : null;
            String dayOfWeek = scheduleExpr.getDayOfWeek() != null ? scheduleExpr.getDayOfWeek().trim() : null;
            if (dayOfMonth == null || dayOfMonth.equals("")) {
                throw new IllegalArgumentException("dayOfMonth cannot be null or empty.");
            } else if (dayOfMonth.equals("*") && (dayOfWeek != null && !dayOfWeek.equals("*"))) {
                return null;
            } else {
                return dayOfMonth;
            }
        }
        case MONTH:
            return scheduleExpr.getMonth() != null ? scheduleExpr.getMonth().trim() : null;
        // Mirror of the day-of-month rule: a dayOfWeek of "*" is ignored when dayOfMonth is
        // restricted. When both are restricted, as "15" and "MON", both are kept and
        // computeTargetDays takes their union. When both are "*", both are kept as well.
        case DAY_OF_WEEK: {
            String dayOfMonth = scheduleExpr.getDayOfMonth() != null ? scheduleExpr.getDayOfMonth().trim() : null;
            String dayOfWeek = scheduleExpr.getDayOfWeek() != null ? scheduleExpr.getDayOfWeek().trim() : null;
            if (dayOfWeek == null || dayOfWeek.equals("")) {
                throw new IllegalArgumentException("dayOfWeek cannot be null or empty.");
            } else if ((dayOfMonth != null && !dayOfMonth.equals("*")) && dayOfWeek.equals("*")) {
                return null;
            } else {
                return dayOfWeek;
            }
        }
        case YEAR:
            return scheduleExpr.getYear() != null ? scheduleExpr.getYear().trim() : null;
        default:
            throw new IllegalStateException();
        }
    }

    private void storeExpressionValues(String value, int exprType) {
        // Upper-casing lets "jan" or "Mon" match the map keys. The range test skips the first
        // character, so a negative day-of-month such as "-3" is treated as a single value rather
        // than a range. The range test comes before the increment test, so an item containing both
        // '-' and '/' goes to range parsing and is rejected there.
        value = value.trim().toUpperCase();
        if (value.equals("*")) {
            addAllValuesToSet(exprType);
        } else if (value.substring(1).contains("-")) {
            parseRangeExpression(value, exprType);
        } else if (value.contains("/")) {
            parseIncrementExpression(value, exprType);
        } else {
            addValueToSet(value, exprType);
        }
    }

    private void parseIncrementExpression(String value, int exprType) {
        int index = value.indexOf('/');

        String beginValue = value.substring(0, index).trim();
        String incrementValue = value.substring(index + 1).trim();
        if (beginValue.equals("*")) {
            beginValue = "0";
        }

        Integer begin = Integer.valueOf(beginValue);
        Integer increment = Integer.valueOf(incrementValue);
        if (increment == 0)
            throw new IllegalArgumentException(value);
        // Only second, minute and hour accept increments; every other field throws.
        switch (exprType) {
        case SECOND:
            checkIfSecondOrMinuteIsValid(begin);
            checkIfSecondOrMinuteIsValid(increment);
            for (int i = begin; i <= 59; i += increment) {
                seconds.add(i);
            }
            break;
        case MINUTE:
            checkIfSecondOrMinuteIsValid(begin);
            checkIfSecondOrMinuteIsValid(increment);
            for (int i = begin; i <= 59; i += increment) {
                minutes.add(i);
            }
            break;
        case HOUR:
            checkIfHourIsValid(begin);
            checkIfHourIsValid(increment);
            for (int i = begin; i <= 23; i += increment) {
                hours.add(i);
            }
            break;
        default:

            throw new IllegalArgumentException("Increments are only supported for the second, minute, and hour.");
        }
    }

    private void parseRangeExpression(String rangeExpr, int exprType) {
        // Splits at the first '-' after the first character, so day-of-month "-7--1" yields begin
        // "-7" and end "-1". For cyclic fields a begin above the end wraps around: seconds "50-5"
        // adds 50 through 59 and then 0 through 5.
        int index = rangeExpr.substring(1).indexOf('-') + 1;

        String beginValue = rangeExpr.substring(0, index).trim();
        String endValue = rangeExpr.substring(index + 1).trim();

        checkIfRangeValuesAreValid(exprType, beginValue, endValue);

        int begin, end;
        int beginValueAsInt;
        int endValueAsInt;
        switch (exprType) {
        case SECOND:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            if (begin > end) {
                for (int i = begin; i <= 59; i++) {
                    seconds.add(i);
                }

                for (int i = 0; i <= end; i++) {
                    seconds.add(i);
                }
            } else {
                for (int i = begin; i <= end; i++) {
                    seconds.add(i);
                }
            }
            break;
        case MINUTE:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);

            if (begin > end) {
                for (int i = begin; i <= 59; i++) {
                    minutes.add(i);
                }

                for (int i = 0; i <= end; i++) {
                    minutes.add(i);
                }
            } else {
                for (int i = begin; i <= end; i++) {
                    minutes.add(i);
                }
            }
            break;
        case HOUR:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            if (begin > end) {
                for (int i = begin; i <= 23; i++) {
                    hours.add(i);
                }

                for (int i = 0; i <= end; i++) {
                    hours.add(i);
                }
            } else {
                for (int i = begin; i <= end; i++) {
                    hours.add(i);
                }
            }
            break;
        case DAY_OF_MONTH:
            // Day-of-month ends may depend on the month, so they are stored encoded rather than
            // expanded here.
            parseRangeExpressionOfDayOfMonth(beginValue, endValue);
            break;
        case MONTH:
            beginValueAsInt = parseMonth(beginValue);
            endValueAsInt = parseMonth(endValue);
            if (beginValueAsInt > endValueAsInt) {
                for (int i = beginValueAsInt; i <= 12; i++) {
                    months.add(i);
                }

                for (int i = 0; i <= endValueAsInt; i++) {
                    months.add(i);
                }
            } else {
                for (int i = beginValueAsInt; i <= endValueAsInt; i++) {
                    months.add(i);
                }
            }
            break;
        case DAY_OF_WEEK:
            beginValueAsInt = parseDayOfWeek(beginValue);
            endValueAsInt = parseDayOfWeek(endValue);
            // Weekday ranges wrap through Sunday: FRI-MON adds 5, 6, 7, 0 and 1, which covers
            // Sunday under both of its numbers.
            if (beginValueAsInt > endValueAsInt) {
                for (int i = beginValueAsInt; i <= 7; i++) {
                    daysOfWeek.add(i);
                }

                for (int i = 0; i <= endValueAsInt; i++) {
                    daysOfWeek.add(i);
                }
            } else {
                for (int i = beginValueAsInt; i <= endValueAsInt; i++) {
                    daysOfWeek.add(i);
                }
            }
            break;
        // Years do not wrap; a begin above the end adds nothing.
        case YEAR:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            for (int i = begin; i <= end; i++) {
                years.add(i);
            }
            break;
        }
    }

    /**
     * Seconds, minutes, hours and years are parsed and bound-checked here. For the other three
     * fields only empty ends are refused, because their parsers check the values when the range is
     * stored. After that, ends that are themselves increments, ranges or wildcards are refused.
     */
    private void checkIfRangeValuesAreValid(int exprType, String beginValue, String endValue) {
        int begin;
        int end;
        switch (exprType) {
        case SECOND:
        case MINUTE:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            checkIfSecondOrMinuteIsValid(begin);
            checkIfSecondOrMinuteIsValid(end);
            break;
        case HOUR:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            checkIfHourIsValid(begin);
            checkIfHourIsValid(end);
            break;
        case DAY_OF_MONTH:
        case MONTH:
        case DAY_OF_WEEK:
            if (beginValue.equals("") || endValue.equals("")) {
                throw new IllegalArgumentException("A range value cannot be an empty string.");
            }
            break;
        case YEAR:
            begin = Integer.valueOf(beginValue);
            end = Integer.valueOf(endValue);
            checkIfYearIsvalid(begin);
            checkIfYearIsvalid(end);
            break;
        }

        // The nested-range test skips the first character, so a negative day-of-month end such as
        // "-3" is accepted.
        if (beginValue.contains("/") || endValue.contains("/")) {
            throw new IllegalArgumentException("A range itself cannot be increments.");
        } else if (beginValue.substring(1).contains("-") || endValue.substring(1).contains("-")) {
            throw new IllegalArgumentException("A range itself cannot be the range.");
        } else if (beginValue.equals("*") || endValue.equals("*")) {
            throw new IllegalArgumentException("A range itself cannot be wild-cards.");
        }
    }

    private void parseRangeExpressionOfDayOfMonth(String beginValue, String endValue) {
        // Every day-of-month range is kept. Its ends may be literals, which are
        // resolved for each month in computeTargetDays.
        beginValueForRange = parseDayOfMonth(beginValue);
        // Each end goes through parseDayOfMonth, so it can be a number from 1 to 31, an offset
        // from -1 to -7, LAST, or an ordinal weekday.
        endValueForRange = parseDayOfMonth(endValue);
        dayOfMonthRanges.add(new int[] { beginValueForRange, endValueForRange });
        useDayOfMonthRange = true;
    }

    /**
     * Adds one value to its field's set. For second, minute, hour and year the value is added
     * before its bound check, but a failed check still throws and aborts construction.
     */
    private void addValueToSet(String value, int exprType) {
        switch (exprType) {
        case SECOND:
            seconds.add(Integer.valueOf(value));
            checkIfSecondOrMinuteIsValid(Integer.valueOf(value));
            break;
        case MINUTE:
            minutes.add(Integer.valueOf(value));
            checkIfSecondOrMinuteIsValid(Integer.valueOf(value));
            break;
        case HOUR:
            hours.add(Integer.valueOf(value));
            checkIfHourIsValid(Integer.valueOf(value));
            break;
        case DAY_OF_MONTH: {
            // Plain days 1 to 31 go to the numeric set. Any other encoding (negative offset, LAST
            // or ordinal weekday) becomes the single literal and replaces any previous one.
            int toBeAdded = parseDayOfMonth(value);

            if (toBeAdded >= 1 && toBeAdded <= 31) {
                daysOfMonthInNumeral.add(toBeAdded);
            } else {
                dayOfMonthInLiteral = toBeAdded;
            }
        }
            break;
        case MONTH:
            months.add(parseMonth(value));
            break;
        case DAY_OF_WEEK:
            daysOfWeek.add(parseDayOfWeek(value));
            break;
        case YEAR:
            years.add(Integer.valueOf(value));
            checkIfYearIsvalid(Integer.valueOf(value));
            break;
        }
    }

    private void checkIfSecondOrMinuteIsValid(int value) {
        if (value < 0 || value > 59) {
            throw new IllegalArgumentException(Integer.toString(value));
        }
    }

    private void checkIfHourIsValid(int hour) {
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException(Integer.toString(hour));
        }
    }

    private void checkIfYearIsvalid(int year) {
        if (year < 1000 || year > 9999) {
            throw new IllegalArgumentException(Integer.toString(year));
        }
    }

    /**
     * A name is looked up only after checking that the key exists, because get would return null
     * and unboxing it would throw. A number must be between 0 and 7.
     */
    private int parseDayOfWeek(String expr) {
        char firstChar = expr.charAt(0);
        int value;
        if (firstChar >= 'A' && firstChar <= 'Z') {
            checkIfDayOfWeekLiteralExpressionIsValid(expr);
            value = dayMap.get(expr);
        } else {
            value = Integer.valueOf(expr);
            checkDayOfWeekInteger(value);

        }
        return value;
    }

    private void checkDayOfWeekInteger(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 7) {
            throw new IllegalArgumentException(Integer.toString(dayOfWeek));
        }
    }

    /**
     * Uses the same scheme as parseDayOfWeek, with the names JAN to DEC and the numbers 1 to 12.
     */
    private int parseMonth(String expr) {
        int toBeAdded;
        char firstChar = expr.charAt(0);
        if (firstChar >= 'A' && firstChar <= 'Z') {
            checkIfMonthLiteralExpressionIsValid(expr);
            toBeAdded = monthMap.get(expr);
        } else {
            toBeAdded = Integer.valueOf(expr);
            checkIfMonthIsValid(toBeAdded);
        }
        return toBeAdded;
    }

    private void checkIfMonthIsValid(int month) {
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException(Integer.toString(month));
        }
    }

    private void checkIfMonthLiteralExpressionIsValid(String expr) {
        if (!monthMap.keySet().contains(expr)) {
            throw new IllegalArgumentException(expr);
        }
    }

    /**
     * Encodes one day-of-month item as an int: 1 to 31 stay as they are, "-1" to "-7" are negative
     * offsets from the month's last day, "LAST" is LAST_AS_INTEGER, and "<ordinal> <weekday>" goes
     * through parseOrdinalDayOfMonth. A leading 'L' followed by whitespace means "LAST <weekday>";
     * otherwise the text must be exactly "LAST".
     */
    private int parseDayOfMonth(String expr) {
        int toBeAdded;
        char firstChar = expr.charAt(0);
        if (firstChar == 'L') {
            if (expr.indexOf(' ') > 0 || expr.indexOf('\t') > 0) {
                toBeAdded = parseOrdinalDayOfMonth(expr);
            } else if (!expr.equals("LAST")) {
                throw new IllegalArgumentException(expr);
            } else {
                toBeAdded = dayMap.get(expr);
            }
        } else if (firstChar == '-') {
            // Offsets stay negative so that computeTargetDayOfMonth can add them to the month's
            // length; anything below -7 is refused.
            toBeAdded = Integer.valueOf(expr);

            if (toBeAdded < -7) {
                throw new IllegalArgumentException(expr);
            }
        } else if (expr.length() > 1) {
            char secondChar = expr.charAt(1);
            if (secondChar >= 'A' && secondChar <= 'Z') {
                toBeAdded = parseOrdinalDayOfMonth(expr);
            } else {
                toBeAdded = Integer.valueOf(expr);
                checkDayOfMonthInteger(toBeAdded);

            }
        } else {
            toBeAdded = Integer.valueOf(expr);
            checkDayOfMonthInteger(toBeAdded);

        }
        return toBeAdded;
    }

    private void checkDayOfMonthInteger(int toBeAdded) {
        if (toBeAdded < 1 || toBeAdded > 31) {
            throw new IllegalArgumentException(Integer.toString(toBeAdded));
        }
    }

    /**
     * Splits on spaces and tabs: the first token is the prefix and the last is the weekday, and
     * both must be dayMap keys. The two mapped values are summed, so "3RD WED" gives 300 + 3 = 303
     * and "LAST FRI" gives 1005.
     */
    private int parseOrdinalDayOfMonth(String value) {
        String prefix = null;
        String dayOfWeek = null;

        StringTokenizer vTok = new StringTokenizer(value, " \t");
        while (vTok.hasMoreTokens()) {
            String v = vTok.nextToken();
            if (prefix == null) {
                prefix = v.trim();
            } else {
                dayOfWeek = v.trim();
            }
        }

        checkIfDayOfWeekLiteralExpressionIsValid(prefix);

        checkIfDayOfWeekLiteralExpressionIsValid(dayOfWeek);

        int toBeAdded = (dayMap.get(prefix)) + (dayMap.get(dayOfWeek));

        // "LAST SUN" would equal LAST_AS_INTEGER, so SUN is encoded as 7 here.
        if (prefix.equals("LAST") && dayOfWeek.equals("SUN")) {
            toBeAdded += 7;
        }

        return toBeAdded;

    }

    /**
     * A null argument, as when only a prefix was given, throws without a message.
     */
    private void checkIfDayOfWeekLiteralExpressionIsValid(String expr) {
        if (expr == null) {
            throw new IllegalArgumentException();
        } else if (!dayMap.keySet().contains(expr)) {
            throw new IllegalArgumentException(expr);
        }
    }

    /**
     * Fills a field with its full range. YEAR has no case, so "*" for years leaves the set empty,
     * which the search reads as any year. Day-of-week uses 1 to 7, with 7 standing for Sunday.
     */
    private void addAllValuesToSet(int exprType) {
        switch (exprType) {
        case SECOND:
            for (int i = 0; i <= 59; i++) {
                seconds.add(i);
            }
            break;
        case MINUTE:
            for (int i = 0; i <= 59; i++) {
                minutes.add(i);
            }
            break;
        case HOUR:
            for (int i = 0; i <= 23; i++) {
                hours.add(i);
            }
            break;
        case DAY_OF_MONTH:
            for (int i = 1; i <= 31; i++) {
                daysOfMonthInNumeral.add(i);
            }
            break;
        case MONTH:
            for (int i = 1; i <= 12; i++) {
                months.add(i);
            }
            break;
        case DAY_OF_WEEK:
            for (int i = 1; i <= 7; i++) {
                daysOfWeek.add(i);
            }
            break;
        }
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 2000 is a leap year
     * and 1900 is not.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
    }

    /**
     * @param monthNum starts from 1.
     */
    private int getLastDayOfMonth(int monthNum, int year) {
        // Month lengths are used to clamp ranges and to resolve LAST and negative offsets;
        // February depends on isLeapYear.
        switch (monthNum) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
            return 31;
        case 2:
            return isLeapYear(year)? 29 : 28;
        case 4:
        case 6:
        case 9:
        case 11:
            return 30;
        default:
            throw new IllegalArgumentException("Illegal month number: " + monthNum);
        }
    }

    /**
     * Starts the search one second after previousTime, so a previous expiration that itself
     * matches is not returned again. A null input yields null.
     */
    @Override
    public Date getNextExpirationTimeAfter(Date previousTime) {
        if (previousTime == null) {
            return null;
        }

        /* Add 1 second to the previousTime */
        return getNextExpirationTime(new Date(previousTime.getTime() + 1000));
    }

    @Override
    public Date getNextExpirationTime(Date previousTime) {
        if (previousTime == null) {
            return null;
        }

        Calendar cal = getCalendarWithTimeZone();

        cal.setTime(previousTime);
        // Milliseconds are cleared for the search because schedules match whole seconds. The
        // original value is kept for the same-second case at the end.
        int originalMillisec = cal.get(Calendar.MILLISECOND);        
        cal.set(Calendar.MILLISECOND, 0);

        boolean done = false;

        SortedSet<Integer> st = null;
        // Each pass either restarts with a later time or matches every field; the year guard ends
        // searches that never match.
        while (!(done)) {
            // no expiration beyond the year 9999
            if (cal.get(Calendar.YEAR) > 9999) {
                return null;
            }

            // If no allowed second remains in this minute, the first allowed second of the next
            // minute is taken; the minute stage below then rechecks that new minute.
            int sec = cal.get(Calendar.SECOND);
            int min = cal.get(Calendar.MINUTE);
            int tempValue = 0;
            st = seconds.tailSet(sec);
            if (st != null && !st.isEmpty()) {
                sec = st.first();
            } else {
                sec = seconds.first();
                min++;
                cal.set(Calendar.MINUTE, min);
            }
            cal.set(Calendar.SECOND, sec);

            // tempValue stays -1 when the minute wraps, so the inequality below always forces a
            // restart in that case. A wrapped hour of 24 rolls into the next day through leniency.
            min = cal.get(Calendar.MINUTE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            tempValue = -1;
            st = minutes.tailSet(min);
            if (st != null && !st.isEmpty()) {
                tempValue = min;
                min = st.first();
            } else {
                min = minutes.first();
                hour++;
            }
            if (min != tempValue) {
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, min);
                // not necessary to reset the day here....
                setCalendarHour(cal, hour);
                continue;
            }
            cal.set(Calendar.MINUTE, min);

            // Hours follow the same pattern: moving to another hour resets the minute and second
            // to 0, and a wrap adds a day that may roll into the next month.
            hour = cal.get(Calendar.HOUR_OF_DAY);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            tempValue = -1;
            st = hours.tailSet(hour);
            if (st != null && !st.isEmpty()) {
                tempValue = hour;
                hour = st.first();
            } else {
                hour = hours.first();
                day++;
            }
            if (hour != tempValue) {
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.DAY_OF_MONTH, day);
                setCalendarHour(cal, hour);
                continue;
            }
            setCalendarHour(cal, hour);

            // Days are resolved per month, because literals such as LAST or "2ND TUE" and
            // day-of-week values fall on different dates in each month.
            day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1; // Calendar struct. use 0 ~ 11
            tempValue = -1;
            int tempMonth = month;
            
            SortedSet<Integer> tempDaysOfMonth = computeTargetDays(cal.get(Calendar.YEAR), month);
            st = tempDaysOfMonth.tailSet(day);
            if (st != null && !st.isEmpty()) {
                tempValue = day;
                day = st.first();
                int lastDay = getLastDayOfMonth(month, cal.get(Calendar.YEAR));

                // This handles the case where (e.g.) day=31, tempDaysOfMonth=(1, 31),
                // but current month is February.
                if (day > lastDay) {
                    day = tempDaysOfMonth.first();
                    month++;
                }
            } else {
                // No allowed day remains this month, so the search moves to day 1 of the next
                // month and recomputes that month's days on restart. Month 13 rolls into January
                // of the next year.
                day = 1;
                month++;
            }
            // Unless the current day already matches within the same month, the time moves to
            // midnight of the chosen day and the loop restarts.
            if (day == tempValue && month == tempMonth) {
                cal.set(Calendar.DAY_OF_MONTH, day);
                // not necessary to reset next possibly smaller fields
            } else {
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.MONTH, month - 1);
                continue;
            }

            // A month change resets the day to 1 and the time to midnight. Wrapping past the last
            // allowed month moves to the first allowed month of the next year.
            month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            tempValue = -1;
            st = months.tailSet(month);
            if (st != null && !st.isEmpty()) {
                tempValue = month;
                month = st.first();
            } else {
                month = months.first();
                year++;
            }
            if (month != tempValue) {
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.YEAR, year);
                continue;
            }
            cal.set(Calendar.MONTH, month - 1);

            year = cal.get(Calendar.YEAR);
            tempValue = -1;

            // An empty set means any year. When years are listed, running past the last one means
            // there is no further expiration, so null is returned.
            if (!years.isEmpty()) {
                st = years.tailSet(year);
                if (st != null && !st.isEmpty()) {
                    tempValue = year;
                    year = st.first();
                } else {
                    return null;
                }

                if (year != tempValue) {
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                    cal.set(Calendar.YEAR, year);
                    continue;
                }
            }

            // We got a match with the expression
            cal.set(Calendar.YEAR, year);
            done = true;
        }

        Date nextTime = cal.getTime();
        // Clearing the milliseconds can place a match inside previousTime's own second but before
        // it; if restoring them lands exactly on previousTime, that instant is returned. Example:
        // a previous time of 12:00:00.500 that matches at 12:00:00 yields 12:00:00.000, and adding
        // 500 ms gives back 12:00:00.500.
        if (nextTime.before(previousTime)) {
            Date newTime = new Date(nextTime.getTime() + originalMillisec); 
            if (newTime.compareTo(previousTime) == 0) {
                nextTime = newTime;
            }
        }
        
        if (logger.isLoggable(JeusMessage_EJB7._4755_LEVEL)) {
            logger.log(JeusMessage_EJB7._4755_LEVEL, JeusMessage_EJB7._4755, nextTime, previousTime, getScheduleExpressionAsDebugString());
        }
        return nextTime;
    }

    /**
     * Builds the matching days for one month. The day-of-month sources, the literal, the numeric
     * list and every range, are all combined. Every day that matches a day-of-week value is then
     * added on top, so the two fields
     * combine as a union.
     */
    private SortedSet<Integer> computeTargetDays(int year, int month) {
        // Built fresh for each month, because literals, ranges and weekdays resolve to different
        // days in each month.
        SortedSet<Integer> tempDaysOfMonth = new TreeSet<Integer>();
        // The day-of-month literal is resolved for this month; for example, "-3" in a 28-day
        // February gives 25.
        if (dayOfMonthInLiteral != 0) {
            int toBeAdded = computeTargetDayOfMonth(dayOfMonthInLiteral, month, year);

            tempDaysOfMonth.add(toBeAdded);
        }
        if (!(daysOfMonthInNumeral.isEmpty())) {
            tempDaysOfMonth.addAll(daysOfMonthInNumeral);
        }
        // A resolved end of 0, as for a fifth weekday the month lacks, is replaced by the last
        // day. A begin above the end wraps: "25-5" in a 30-day month adds 25 to 30 and 1 to 5.
        // Otherwise the end is clamped, so "1-31" in February 2024 stops at 29.
        for (int[] range : dayOfMonthRanges) {
            int beginDayOfMonth = computeTargetDayOfMonth(range[0], month, year);
            int endDayOfMonth = computeTargetDayOfMonth(range[1], month, year);

            int lastDayOfMonth = getLastDayOfMonth(month, year);
            if (beginDayOfMonth == 0) {
                beginDayOfMonth = lastDayOfMonth;
            }

            if (endDayOfMonth == 0) {
                endDayOfMonth = lastDayOfMonth;
            }

            if (beginDayOfMonth > endDayOfMonth) {
                for (int i = beginDayOfMonth; i <= lastDayOfMonth; i++) {
                    tempDaysOfMonth.add(i);
                }

                for (int i = 1; i <= endDayOfMonth; i++) {
                    tempDaysOfMonth.add(i);
                }
            } else {
                // the end of the range may lie beyond the last day of a short month
                if (endDayOfMonth > lastDayOfMonth) {
                    endDayOfMonth = lastDayOfMonth;
                }
                for (int i = beginDayOfMonth; i <= endDayOfMonth; i++) {
                    tempDaysOfMonth.add(i);
                }
            }
        }
        // Each weekday value is turned into its first through fifth occurrence using the ordinal
        // encoding, so weekday 2 becomes 102 through 502. A fifth occurrence the month lacks
        // resolves to 0 and is skipped.
        if (!(daysOfWeek.isEmpty())) {
            for (int dayOfWeek : daysOfWeek) { // iterate all possible DAY_OF_WEEKs.
                for (int i = 1; i <= 5; i++) { // iterate all possible "nth DAY_OF_WEEK".
                    int toBeAdded = computeTargetDayOfMonth(i * ORDINAL_FACTOR + dayOfWeek, month, year);
                    if (toBeAdded > 0) { // E.g., "5th TUE" in February might not exist.
                        tempDaysOfMonth.add(toBeAdded);
                    }
                }
            }
        }

        return tempDaysOfMonth;
    }

    /**
     * Uses the schedule's zone, or the JVM default when there is none. The Calendar starts at the
     * current time, so callers must set every field they rely on.
     */
    private Calendar getCalendarWithTimeZone() {
        Calendar cal;
        if (this.timeZone != null) {
            TimeZone baseTimeZone = TimeZone.getTimeZone(this.timeZone);
            cal = Calendar.getInstance(baseTimeZone);
        } else {
            cal = Calendar.getInstance();
        }
        return cal;
    }

    /**
     * Decodes an encoded day-of-month into a date in the given month, and the order of the tests
     * matters. Values from 1001 up are "LAST <weekday>", exactly 1000 is the last day, negatives
     * count back from the last day, values below 100 are plain days, and the rest are ordinals.
     */
    private int computeTargetDayOfMonth(int literalDayOfMonth, int month, int year) {
        int toBeAdded;
        if (literalDayOfMonth >= LAST_AS_INTEGER + 1) {// "LAST <day-of-week>"
            toBeAdded = computeLastXXXDayOfMonth(literalDayOfMonth, month, year);
        } else if (literalDayOfMonth == LAST_AS_INTEGER) {
            toBeAdded = getLastDayOfMonth(month, year);
        } else if (literalDayOfMonth < 0) {
            int lastDayOfMonth = getLastDayOfMonth(month, year);

            toBeAdded = lastDayOfMonth + literalDayOfMonth; // -1 to -7
        } else if (literalDayOfMonth < ORDINAL_FACTOR) { // literalDayOfMonth <= 31
            toBeAdded = literalDayOfMonth;

        } else
            toBeAdded = computeXXXDayOfMonth(literalDayOfMonth, month, year);

        return toBeAdded;
    }

    /**
     * Finds the last given weekday. Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday), so
     * the encoded weekday, 0 to 6 after mapping 7 to Sunday, is shifted up by one before
     * comparing. Example: a 31-day month ending on Wednesday (4). Last Friday has target 6, giving
     * 31 - 7 + (6 - 4) = 26; last Monday has target 2, giving 31 - (4 - 2) = 29.
     */
    private int computeLastXXXDayOfMonth(int literalDayOfMonth, int month, int year) {
        int lastDayOfMonth = getLastDayOfMonth(month, year);

        Calendar tempCal = getDesiredCalendar(lastDayOfMonth, month, year);
        int lastDayInDayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);

        int targetDayOfWeek = literalDayOfMonth % LAST_AS_INTEGER;
        if (targetDayOfWeek == 7) { // 7 also means Sunday
            targetDayOfWeek = 0;
        }

        int lastXXXDayOfMonth;
        if (lastDayInDayOfWeek < ++targetDayOfWeek) {
            lastXXXDayOfMonth = lastDayOfMonth - 7 + (targetDayOfWeek - lastDayInDayOfWeek);
        } else if (lastDayInDayOfWeek > targetDayOfWeek) {
            lastXXXDayOfMonth = lastDayOfMonth - (lastDayInDayOfWeek - targetDayOfWeek);
        } else {
            lastXXXDayOfMonth = lastDayOfMonth;
        }

        return lastXXXDayOfMonth;
    }

    /**
     * Finds the nth given weekday from the weekday of the 1st, using the same one-based shift as
     * computeLastXXXDayOfMonth. Example: a month starting on Thursday (5). "2ND TUE" (202) has
     * target 3, which is below 5, so the result is 1 + 14 - (5 - 3) = 13. "1ST FRI" (105) has
     * target 6, so the result is 1 + 0 + (6 - 5) = 2.
     */
    private int computeXXXDayOfMonth(int literalDayOfMonth, int month, int year) {
        Calendar tempCal = getDesiredCalendar(1, month, year);
        int firstDayInDayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);

        int ordinalValue = literalDayOfMonth / ORDINAL_FACTOR;
        int targetDayOfWeek = literalDayOfMonth % ORDINAL_FACTOR;

        if (targetDayOfWeek == 7) { // 7 also means Sunday
            targetDayOfWeek = 0;
        }

        int XXXDayOfMonth;
        if (firstDayInDayOfWeek <= ++targetDayOfWeek) {
            XXXDayOfMonth = 1 + 7 * (ordinalValue - 1) + (targetDayOfWeek - firstDayInDayOfWeek);
        } else {
            XXXDayOfMonth = 1 + 7 * ordinalValue - (firstDayInDayOfWeek - targetDayOfWeek);
        }

        // Only a fifth occurrence can pass the end of the month, because a fourth falls on day 28
        // at the latest; such a date becomes 0.
        if (ordinalValue == 5) {
            int lastDayOfMonth = getLastDayOfMonth(month, year);

            if (XXXDayOfMonth > lastDayOfMonth) {
                XXXDayOfMonth = 0;
            }
        }

        return XXXDayOfMonth;
    }

    /**
     * This method adds hour field to the calendar, and consider TimeZone switch if necessary
     */
    private void setCalendarHour(Calendar cal, int hour) {
        // HOUR_OF_DAY 24 always reads back as 0 after rolling into the next day, so it is excluded
        // from the mismatch test. A mismatch for any other hour, as on a daylight-saving change,
        // sets the following hour instead.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        if (cal.get(Calendar.HOUR_OF_DAY) != hour && hour != 24) { // Timezone switch such as DST
            cal.set(Calendar.HOUR_OF_DAY, hour + 1);
        }
    }

    /**
     * Builds midnight of the given date in the schedule's zone; it is used to read the weekday of
     * a month's first or last day.
     */
    private Calendar getDesiredCalendar(int dayOfMonth, int month, int year) {
        Calendar cal = getCalendarWithTimeZone();

        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);

        return cal;
    }

    /**
     * Gets the {@link Date} of the final expiration handled with this calculator.
     * <ul>
     * <li>If <tt>scheduleExpression.end</tt> is not
     * <tt>null</tt>, returns it.</li>
     * <li>Otherwise, if no year is given, returns the current time
     * moved to the year 9999.</li>
     * <li>Otherwise, returns the time built from the last value of each field.</li>
     * </ul>
     */
    @Override
    public Date getFinalExpirationTime() {
        if (scheduleExpression.getEnd() != null) {
            return scheduleExpression.getEnd();
        }

        Calendar cal = getCalendarWithTimeZone();
        cal.set(Calendar.MILLISECOND, 0);

        Integer year = years.isEmpty() ? null : years.last();
        if (year == null) {
          cal.set(Calendar.YEAR, 9999);
          return cal.getTime();
        }
        
        cal.set(Calendar.YEAR, year);
        Integer month = months.last();
        cal.set(Calendar.MONTH, month - 1);
        // The day set is built for that final year and month, so LAST, offsets and weekday values
        // resolve to real dates in that month.
        SortedSet<Integer> tempDaysOfMonth = computeTargetDays(year, month);
        Integer dayOfMonth = tempDaysOfMonth.last();
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Integer hour = hours.last();
        setCalendarHour(cal, hour);
        Integer minute = minutes.last();
        cal.set(Calendar.MINUTE, minute);
        Integer second = seconds.last();
        cal.set(Calendar.SECOND, second);
        
        return cal.getTime();
    }
    
    public String getTimeZone() {
        return timeZone;
    }

    public ScheduleExpression getScheduleExpression() {
        return this.scheduleExpression;
    }

    /** 
     * Never returns <tt>null</tt>.
     * @See {@link ScheduleExpressionInterpretor#parseFrom(String)}
     */
    public String getScheduleExpressionAsString() {
        // Computed on first use and then cached; concurrent first calls may each build the string,
        // and the last write wins.
        String expr = this.scheduleExprAsString;
        if (expr == null) {
            expr = convertToString(this.scheduleExpression);
            this.scheduleExprAsString = expr;
        }
        
        return expr;
    }

    /* Just for debugging use only. */
    public String getScheduleExpressionAsDebugString() {
        // Applies the same lazy caching to the expression's own toString, which parse also uses
        // for logging.
        String expr = this.scheduleExprAsDebugString;
        if (expr == null) {
            expr = this.scheduleExpression.toString();
            this.scheduleExprAsDebugString = expr;
        }

        return expr;
    }

    /**
     * parseFrom splits the output only at a ',' that a field name follows, so a list value such as
     * "1,2" stays whole.
     */
    public static String convertToString(ScheduleExpression expr) {
        // Fields are written in a fixed order, each only when it is set. Start and end are written
        // as epoch milliseconds, and the time zone only when it is non-empty. Example: second "0",
        // minute "0,30" and hour "*" give "sec=0,min=0,30,hour=*".
        final StringBuilder builder = new StringBuilder(64);

        if (expr.getSecond() != null) {
            builder.append(SECOND_EXPR).append(expr.getSecond());
        }

        if (expr.getMinute() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(MINUTE_EXPR).append(expr.getMinute());
        }

        if (expr.getHour() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(HOUR_EXPR).append(expr.getHour());
        }

        if (expr.getDayOfMonth() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(DAY_OF_MONTH_EXPR).append(expr.getDayOfMonth());
        }

        if (expr.getDayOfWeek() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(DAY_OF_WEEK_EXPR).append(expr.getDayOfWeek());
        }

        if (expr.getMonth() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(MONTH_EXPR).append(expr.getMonth());
        }

        if (expr.getYear() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(YEAR_EXPR).append(expr.getYear());
        }

        if (expr.getStart() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(START_TIME_EXPR).append(expr.getStart().getTime());
        }

        if (expr.getEnd() != null) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(END_TIME_EXPR).append(expr.getEnd().getTime());
        }

        if (expr.getTimezone() != null && !expr.getTimezone().equals("")) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(TIME_ZONE_EXPR).append(expr.getTimezone());
        }

        return builder.toString();
    }

    /**
     * Parses the comma-separated expression produced by {@link #convertToString(ScheduleExpression)}.<br/>
     * Each token is one of "sec=", "min=", "hour=", "dayOfMonth=", "dayOfWeek=",
     * "month=", "year=", "start=" &lt;milliseconds&gt;, "end=" &lt;milliseconds&gt;
     * or "timezone=" followed by its value.
     * 
     * @param exprString the expression
     * @return {@link ScheduleExpression} object to present this expression.
     * @throws IllegalArgumentException when there is an invalid expression. 
     */
    public static ScheduleExpression parseFrom(final String exprString) throws IllegalArgumentException {
        if (exprString == null) {
            throw new IllegalArgumentException("Cannot be null.");
        }

        ScheduleExpression scheduleExpr = new ScheduleExpression();
        // The lookahead splits only at a comma that a known name and '=' follow, so
        // "sec=0,min=0,30,hour=*" yields "sec=0", "min=0,30" and "hour=*". Empty tokens, as from
        // an empty input, are skipped, and fields without a token keep the new
        // ScheduleExpression's own values.
        for (String token : exprString.split(",(?=(sec|min|hour|dayOfMonth|dayOfWeek|month|year|start|end|timezone)=)")) {
            if (token.isEmpty())
                continue;

            if (token.startsWith(SECOND_EXPR)) {
                scheduleExpr.second(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(MINUTE_EXPR)) {
                scheduleExpr.minute(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(HOUR_EXPR)) {
                scheduleExpr.hour(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(DAY_OF_MONTH_EXPR)) {
                scheduleExpr.dayOfMonth(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(DAY_OF_WEEK_EXPR)) {
                scheduleExpr.dayOfWeek(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(MONTH_EXPR)) {
                scheduleExpr.month(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(YEAR_EXPR)) {
                scheduleExpr.year(token.substring(token.indexOf("=") + 1));
            } else if (token.startsWith(START_TIME_EXPR)) {
                // A start or end value that is not a long throws NumberFormatException, which is
                // an IllegalArgumentException.
                scheduleExpr.start(new Date(Long.valueOf(token.substring(token.indexOf("=") + 1))));
            } else if (token.startsWith(END_TIME_EXPR)) {
                scheduleExpr.end(new Date(Long.valueOf(token.substring(token.indexOf("=") + 1))));
            } else if (token.startsWith(TIME_ZONE_EXPR)) {
                scheduleExpr.timezone(token.substring(token.indexOf("=") + 1));
            } else {
                // There is an invalid expression
                throw new IllegalArgumentException("Incorrect expression : " + token);
            }
        }

        return scheduleExpr;
    }

    /**
     * Combines the seven field strings using the multiplier 31. Time zone, start and end are left
     * out, matching the fields isSameScheduleExpression compares, so expressions it calls equal
     * also hash alike. Every field must be non-null, because hashCode is called on each one
     * directly.
     */
    public static int getHashCode(final ScheduleExpression expr) {
        int result = expr.getSecond().hashCode();
        result = 31 * result + expr.getMinute().hashCode();
        result = 31 * result + expr.getHour().hashCode();
        result = 31 * result + expr.getDayOfWeek().hashCode();
        result = 31 * result + expr.getDayOfMonth().hashCode();
        result = 31 * result + expr.getMonth().hashCode();
        result = 31 * result + expr.getYear().hashCode();
        return result;
    }

    /**
     * Compares the seven field strings as text, so "0,30" and "30,0" count as different even
     * though they allow the same values; time zone, start and end are not compared. Every field of
     * the first argument must be non-null.
     */
    public static boolean isSameScheduleExpression(ScheduleExpression one, ScheduleExpression another) {
        if (! one.getSecond().equals(another.getSecond())) {
            return false;
        }
        if (! one.getMinute().equals(another.getMinute())) {
            return false;
        }
        if (! one.getHour().equals(another.getHour())) {
            return false;
        }
        if (! one.getDayOfWeek().equals(another.getDayOfWeek())) {
            return false;
        }
        if (! one.getDayOfMonth().equals(another.getDayOfMonth())) {
            return false;
        }
        if (! one.getMonth().equals(another.getMonth())) {
            return false;
        }
        if (! one.getYear().equals(another.getYear())) {
            return false;
        }
        
        return true;
    }

}
