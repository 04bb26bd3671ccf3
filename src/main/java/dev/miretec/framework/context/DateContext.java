/*
 * Date helpers fixed to the Asia/Shanghai zone. Static methods convert between LocalDateTime and
 * epoch milliseconds without needing an instance. Parsing and formatting go through per-thread
 * SimpleDateFormat objects, because SimpleDateFormat is not thread-safe. Those methods reach the
 * formatters through the static instance, which the constructor records when Spring creates the
 * component. Until then, those calls throw NullPointerException.
 */
package dev.miretec.framework.context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DateContext {

    /**
     * Overwritten by every constructor call, so the last DateContext created is the one the static
     * methods use.
     */
    private static DateContext instance;

    /**
     * Holds one yyyy-MM-dd formatter per thread, created on first use by simpleFormat.
     */
    private ThreadLocal<DateFormat> formatThreadLocal = new ThreadLocal<>();

    /**
     * Holds a map per thread from pattern to formatter, filled by getDateFormat.
     */
    private ThreadLocal<Map<String, DateFormat>> mapThreadLocal = new ThreadLocal<>();

    private static final ZoneId zoneId = ZoneId.of("Asia/Shanghai");

    public DateContext() {
        instance = this;
    }

    public static DateContext getInstance() {
        return instance;
    }

    public static LocalDateTime ofMillis(long millis) {
        // Example: 0 gives 1970-01-01T08:00, because Shanghai is UTC+8.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zoneId);
    }

    public static long toMillis(LocalDateTime localDateTime) {
        return localDateTime.atZone(zoneId).toInstant().toEpochMilli();
    }

    public static long distance(LocalDateTime start, LocalDateTime end) {
        // Positive when end is later than start; for example, one hour apart gives 3600000.
        return toMillis(end) - toMillis(start);
    }

    public static DateFormat simpleFormat() {
        DateFormat format = instance.formatThreadLocal.get();
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            instance.formatThreadLocal.set(format);
        }
        return format;
    }

    /**
     * Only String input is parsed, using yyyy-MM-dd. Other types return null, and so does
     * unparseable text, after its stack trace is printed.
     */
    public static Date parse(Object date) {
        if (date instanceof String) {
            try {
                return simpleFormat().parse((String) date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static Date parse(Object date, String pattern) {
        if (date instanceof String) {
            try {
                return dateFormat(pattern).parse((String) date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static DateFormat dateFormat(String pattern) {
        return instance.getDateFormat(pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return dateFormat(pattern).format(date);
    }

    public DateFormat getDateFormat(String pattern) {
        Map<String, DateFormat> formatMap = mapThreadLocal.get();
        if (null == formatMap) {
            formatMap = new HashMap<>();
            mapThreadLocal.set(formatMap);
        }
        // compute keeps an existing formatter and only creates one when it is absent, so each
        // thread builds a given pattern once. An invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        return formatMap.compute(pattern, (key, value) -> value == null ? new SimpleDateFormat(key) : value);
    }

}
