/*
 * Weather and health helpers for a display layer: shared date formatters, unit conversions,
 * illness label and icon tables, per-illness visibility rules by gender and age, a coarse
 * climate-zone lookup from coordinates, and resolution of weather icon codes to drawables. The
 * illness index is the common key: NAMES, SHORT_NAMES, VISIBILITY rows and each STATUS colour
 * array all hold 23 entries in the same order, so one index selects a matching label, visibility
 * row and icon. filterIllnesses prunes a caller's list through getVisibleState. All tables are
 * static and filled once when the class loads.
 */
package me.taltato.libs.weather;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.taltato.libs.weather.models.Age;
import me.taltato.libs.weather.models.Gender;
import me.taltato.libs.weather.models.Illness;

import ru.meltario.CrashReporter;

public class WeatherUtils {
	/**
	 * These formatters are shared static instances, and SimpleDateFormat keeps mutable state while
	 * formatting, so use from several threads needs outside synchronization. This one uses the
	 * default locale, while the five below fix the Russian locale so month and weekday names come
	 * out in Russian.
	 */
	public static final SimpleDateFormat SUN_DATE_FORMATTER = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat FORMAT_DATE_MONTH_YEAR = new SimpleDateFormat("d MMMM yyyy", new Locale("ru"));
	public static final SimpleDateFormat FORMAT_DATE_MONTH = new SimpleDateFormat("d MMMM", new Locale("ru"));
	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm", new Locale("ru"));
	public static final SimpleDateFormat FORMAT_DAY_IN_WEEK = new SimpleDateFormat("E", new Locale("ru"));
	public static final SimpleDateFormat FORMAT_DATE_MONTH_YEAR_2 = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));

	/**
	 * Short labels indexed by illness index, in the same order as NAMES, VISIBILITY and the STATUS
	 * arrays.
	 */
	public static final String[] SHORT_NAMES = {
			"Невроз",
			"Простуда",
			"Ангина",
			"Воспаление легких",
			"Расстройство желудка",
			"Аллергия",
			"Инфаркт",
			"Инсульт",
			"Гипертония",
			"Стенокардия",
			"Нейро-циркуляторная дистония",
			"Мигрень",
			"Аритмия",
			"Заболевания дыхательных путей",
			"Бронхит",
			"Астма",
			"Гастрит, Колит",
			"Камни печени и почек",
			"Урологические заболевания",
			"Гинекологические заболевания",
			"Артрит",
			"Глаукома",
			"Полиноз (Аллергия на пыльцу)"
	};

	/**
	 * Full labels for the same 23 illness indices as SHORT_NAMES.
	 */
	public static final String[] NAMES = {
			"Повышенная эмоциональная лабильность",
			"Острые респираторные заболевания",
			"Ангина и обострение хронического тонзиллита",
			"Острое воспаление легких, пневмония",
			"Острые кишечные заболевания",
			"Аллергические заболевания дыхательных путей",
			"Острый инфаркт миокарда и острый коронарный синдром",
			"Острое нарушение мозгового кровообращения, инсульт",
			"Повышенное артериальное давление, гипертония",
			"Хроническая ишемическая болезнь сердца, стенокардия",
			"Нейро-циркуляторная дистония",
			"Мигренозная головная боль, мигрень",
			"Нарушения ритма сердца, аритмия",
			"Хронические заболевания верхних дыхательных путей",
			"Хронические заболевания легких, бронхит",
			"Бронхиальная астма",
			"Хронические заболевания желудка и кишечника",
			"Желчнокаменная и мочекаменная болезнь",
			"Хронические заболевания мочевыводящей системы",
			"Хронические заболевания женских половых органов ",
			"Хронические заболевания суставов, артриты",
			"Повышение внутриглазного давления, глаукома",
			"Полиноз (Аллергия на пыльцу растений)"
	};

	/**
	 * One row per illness index; the column is picked in getVisibleState as 0 for male under 35, 1
	 * for male not under 35, 2 for any other gender under 35 and 3 for any other gender not under
	 * 35.
	 */
	public static final VisibilityState[][] VISIBILITY = {
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.On, VisibilityState.On, VisibilityState.On, VisibilityState.On},
			{VisibilityState.Off, VisibilityState.On, VisibilityState.Off, VisibilityState.On},
			{VisibilityState.Off, VisibilityState.On, VisibilityState.Off, VisibilityState.On},
			{VisibilityState.Opt, VisibilityState.On, VisibilityState.Opt, VisibilityState.On},
			{VisibilityState.Off, VisibilityState.Opt, VisibilityState.Off, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Off, VisibilityState.Off, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt},
			{VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt, VisibilityState.Opt}
	};

	/**
	 * Maps icon code strings to drawable ids; read only through getWeatherImage.
	 */
	private static final Map<String, Integer> IMAGES = new HashMap<>();
	static {
		IMAGES.put("clear-day", R.drawable.icon_weather_clear_day);
		IMAGES.put("clear-night", R.drawable.icon_weather_clear_night);
		IMAGES.put("rain", R.drawable.icon_weather_rain);
		IMAGES.put("snow", R.drawable.icon_weather_snow);
		IMAGES.put("sleet", R.drawable.icon_weather_sleet);
		IMAGES.put("wind", R.drawable.icon_weather_wind);
		IMAGES.put("fog", R.drawable.icon_weather_fog);
		IMAGES.put("cloudy", R.drawable.icon_weather_cloudy);
		IMAGES.put("partly-cloudy-day", R.drawable.icon_weather_partly_cloudy_day);
		IMAGES.put("partly-cloudy-night", R.drawable.icon_weather_partly_cloudy_night);
		IMAGES.put("hail", R.drawable.icon_weather_hail);
		IMAGES.put("thunderstorm", R.drawable.icon_weather_thunderstorm);
		IMAGES.put("tornado", R.drawable.icon_weather_tornado);
	}

	public static final int[] STATUS_RED = {
			R.drawable.icon_illness_red_1,
			R.drawable.icon_illness_red_2,
			R.drawable.icon_illness_red_3,
			R.drawable.icon_illness_red_4,
			R.drawable.icon_illness_red_5,
			R.drawable.icon_illness_red_6,
			R.drawable.icon_illness_red_7,
			R.drawable.icon_illness_red_8,
			R.drawable.icon_illness_red_9,
			R.drawable.icon_illness_red_10,
			R.drawable.icon_illness_red_11,
			R.drawable.icon_illness_red_12,
			R.drawable.icon_illness_red_13,
			R.drawable.icon_illness_red_14,
			R.drawable.icon_illness_red_15,
			R.drawable.icon_illness_red_16,
			R.drawable.icon_illness_red_17,
			R.drawable.icon_illness_red_18,
			R.drawable.icon_illness_red_19,
			R.drawable.icon_illness_red_20,
			R.drawable.icon_illness_red_21,
			R.drawable.icon_illness_red_22,
			R.drawable.icon_illness_red_23};

	public static final int[] STATUS_YELLOW = {
			R.drawable.icon_illness_yellow_1,
			R.drawable.icon_illness_yellow_2,
			R.drawable.icon_illness_yellow_3,
			R.drawable.icon_illness_yellow_4,
			R.drawable.icon_illness_yellow_5,
			R.drawable.icon_illness_yellow_6,
			R.drawable.icon_illness_yellow_7,
			R.drawable.icon_illness_yellow_8,
			R.drawable.icon_illness_yellow_9,
			R.drawable.icon_illness_yellow_10,
			R.drawable.icon_illness_yellow_11,
			R.drawable.icon_illness_yellow_12,
			R.drawable.icon_illness_yellow_13,
			R.drawable.icon_illness_yellow_14,
			R.drawable.icon_illness_yellow_15,
			R.drawable.icon_illness_yellow_16,
			R.drawable.icon_illness_yellow_17,
			R.drawable.icon_illness_yellow_18,
			R.drawable.icon_illness_yellow_19,
			R.drawable.icon_illness_yellow_20,
			R.drawable.icon_illness_yellow_21,
			R.drawable.icon_illness_yellow_22,
			R.drawable.icon_illness_yellow_23};

	public static final int[] STATUS_GREEN = {
			R.drawable.icon_illness_green_1,
			R.drawable.icon_illness_green_2,
			R.drawable.icon_illness_green_3,
			R.drawable.icon_illness_green_4,
			R.drawable.icon_illness_green_5,
			R.drawable.icon_illness_green_6,
			R.drawable.icon_illness_green_7,
			R.drawable.icon_illness_green_8,
			R.drawable.icon_illness_green_9,
			R.drawable.icon_illness_green_10,
			R.drawable.icon_illness_green_11,
			R.drawable.icon_illness_green_12,
			R.drawable.icon_illness_green_13,
			R.drawable.icon_illness_green_14,
			R.drawable.icon_illness_green_15,
			R.drawable.icon_illness_green_16,
			R.drawable.icon_illness_green_17,
			R.drawable.icon_illness_green_18,
			R.drawable.icon_illness_green_19,
			R.drawable.icon_illness_green_20,
			R.drawable.icon_illness_green_21,
			R.drawable.icon_illness_green_22,
			R.drawable.icon_illness_green_23};

	/**
	 * Outer index picks the colour (0 red, 1 yellow, 2 green), inner index is the illness index,
	 * e.g. STATUS[1][4] is icon_illness_yellow_5.
	 */
	public static final int[][] STATUS = {
			STATUS_RED,
			STATUS_YELLOW,
			STATUS_GREEN};

	public enum VisibilityState {
		On,
		Off,
		Opt
	}

	/**
	 * Uses the default time zone; hours 6 through 18 inclusive count as day, so 18:59 is day and
	 * 19:00 is not.
	 */
	public static boolean isDayNow() {
		final Calendar c = Calendar.getInstance();

		return c.get(Calendar.HOUR_OF_DAY) >= 6 && c.get(Calendar.HOUR_OF_DAY) <= 18;
	}

	/**
	 * The float literal widens to 273.149993896..., so 0 °C gives about 273.1499939 rather than
	 * exactly 273.15; kelvinToCelsius uses the same constant, so a round trip returns the input.
	 */
	public static double celsiusToKelvin(double celsius) {
		return celsius + 273.15f;
	}

	/**
	 * 1000 hPa gives about 750.06 mmHg; mmHgToHPa divides by the same factor.
	 */
	public static double hPaTommHg(double hpa) {
		return hpa * 0.750062f;
	}

	public static double kelvinToCelsius(double k) {
		return k - 273.15f;
	}

	/**
	 * 273.15 K gives 491.67 - 459.67, about 32 °F, with small float rounding from the literals.
	 */
	public static double kelvinToFahrenheit(double k) {
		return k * 1.8f - 459.67f;
	}

	/**
	 * Computed in float only, e.g. 10 m/s gives 36 km/h.
	 */
	public static float mPerSToKmPerH(float mpers) {
		return mpers * 3.6f;
	}

	/**
	 * 760 mmHg gives about 1013.25 hPa.
	 */
	public static double mmHgToHPa(double mmHg) {
		return mmHg / 0.750062f;
	}

	/**
	 * Any gender other than Male, null included, selects columns 2 and 3, and any age other than
	 * less35, null included, adds 1; e.g. a female aged 35 or more reads column 3. An index
	 * outside 0 to 22 throws ArrayIndexOutOfBoundsException.
	 */
	public static VisibilityState getVisibleState(int index, Gender gender, Age age) {
		return VISIBILITY[index][(gender == Gender.Male ? 0 : 2) + ((age != Age.less35) ? 1 : 0)];
	}

	/**
	 * Removes from the caller's list, in place, every illness whose state equals filter, so
	 * passing Off keeps On and Opt entries. Removal goes through Iterator.remove, so the list must
	 * support it; an unmodifiable list throws UnsupportedOperationException.
	 */
	public static void filterIllnesses(Gender gender, Age age, List<Illness> list, VisibilityState filter) {
		for (Iterator<Illness> iterator = list.iterator(); iterator.hasNext();) {
			Illness illness = iterator.next();
			if (WeatherUtils.getVisibleState(illness.getIndex(), gender, age) == filter) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns 5 when either coordinate is null. Otherwise zones are tested from 1 to 7 and the
	 * first matching box decides, with 8 when none matches. Overlapping boxes resolve by that
	 * order: latitude 5, longitude 100 lies in boxes of zones 1 and 2 and returns 1, and latitude
	 * 40, longitude 10 returns 4 before zone 5's band from 35 is tested.
	 */
	public static int getClimateCode(Double latitude, Double longitude) {
		int result = 5;

		if (latitude != null && longitude != null) {
			// x receives the first constructor argument and y the second, matching the latitude,
			// longitude order used in the contains calls below.
			class Point {
				public double x;
				public double y;

				public Point(double x, double y) {
					this.x = x;
					this.y = y;
				}
			}

			// x holds latitude, y holds longitude; the upper bounds are exclusive
			class Rect {
				private double left;
				private double top;
				private double right;
				private double bottom;

				public Rect(Point leftTop, Point rightBottom) {
					this(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
				}

				public Rect(double left, double top, double right, double bottom) {
					this.left = left;
					this.top = top;
					this.right = right;
					this.bottom = bottom;
				}

				/**
				 * A box whose lower bound is not below its upper bound on either axis contains
				 * nothing. Because upper bounds are exclusive, a longitude of exactly 180 falls
				 * outside every box ending at 180, so latitude 50, longitude 180 reaches the final
				 * else and returns 8.
				 */
				public boolean contains(double x, double y) {
					return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
				}
			}

			// Each zone is a set of latitude/longitude boxes; the first matching zone wins
			if (new Rect(new Point(-10, 60), new Point(10, 180)).contains(latitude, longitude) ||
					new Rect(new Point(-5, -10), new Point(8, 32)).contains(latitude, longitude) ||
					new Rect(new Point(-10, -95), new Point(8, -60)).contains(latitude, longitude)) {
				result = 1;

			} else if (new Rect(new Point(-17, 0), new Point(30, 180)).contains(latitude, longitude) ||
					new Rect(new Point(-17, -95), new Point(10, 0)).contains(latitude, longitude)) {
				result = 2;

			} else if (new Rect(new Point(-34, 0), new Point(-18, 180)).contains(latitude, longitude) ||
					new Rect(new Point(12, -120), new Point(30, 70)).contains(latitude, longitude)) {
				result = 3;

			} else if (new Rect(new Point(30, -180), new Point(45, 180)).contains(latitude, longitude) ||
					new Rect(new Point(-45, -180), new Point(-30, 180)).contains(latitude, longitude)) {
				result = 4;

			} else if (new Rect(new Point(-55, -180), new Point(-40, 180)).contains(latitude, longitude) ||
					new Rect(new Point(35, -180), new Point(75, 180)).contains(latitude, longitude)) {
				// Latitude 50 misses zone 4's 30 to 45 band and lands here; a latitude of 90
				// misses this 35 to 75 band and zone 6, then matches zone 7's 81 to 99 box.
				result = 5;

			} else if (new Rect(new Point(63, -180), new Point(75, -50)).contains(latitude, longitude) ||
					new Rect(new Point(70, 50), new Point(80, 148)).contains(latitude, longitude) ||
					new Rect(new Point(65, 150), new Point(75, 180)).contains(latitude, longitude)) {
				result = 6;

			} else if (new Rect(new Point(81, -180), new Point(99, 180)).contains(latitude, longitude) ||
					new Rect(new Point(-80, -180), new Point(-65, 180)).contains(latitude, longitude)) {
				result = 7;

			} else {
				result = 8;
			}
		}

		return result;
	}

	/**
	 * A null icon fails containsKey on the HashMap and falls back to the cloudy drawable without a
	 * report, and so does an empty or whitespace-only code. A non-blank unknown code is reported
	 * only when CrashReporter.isInit() returns true, and the fallback is returned either way.
	 */
	public static int getWeatherImage(String icon) {
		final int result;

		if (IMAGES.containsKey(icon)) {
			// Every value put in the static block is a boxed drawable id, so a key found by
			// containsKey always unboxes to a non-null int.
			result = IMAGES.get(icon);
		} else {
			if (icon != null && icon.trim().length() > 0 && CrashReporter.isInit()) {
				CrashReporter.report(null, new RuntimeException("Image code '" + icon + "' not found"));
			}

			result = R.drawable.icon_weather_cloudy;
		}

		return result;
	}
}
