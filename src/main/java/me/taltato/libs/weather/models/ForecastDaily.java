/*
 * Serializable data for one forecast day, filled in through setters, which also turns the raw UV
 * index and air quality index into display labels and colors. Each mapping picks a band index by
 * testing the value against ascending thresholds. That index then selects from a pair of parallel
 * static arrays, one of labels and one of color strings, so each pair must keep the same length
 * and order.
 */
package me.taltato.libs.weather.models;

import java.io.Serializable;
import java.util.Date;

public class ForecastDaily implements Serializable {
    private Date date;
    private String summary1;
    private String summary2;
    private Date sunrise;
    private Date sunset;
    private String sunriseString;
    private String sunsetString;
    /**
     * Boxed types let any of these values stay null until set; only the derived getters below
     * require theirs to be present.
     */
    private Double moonPhase;
    private String weatherImage;
    private Integer temperatureMin;
    private Integer temperatureMax;
    private Integer humidity;
    private Integer pressure;
    private Integer windSpeed;
    private Integer windDirection;
    private Double cloudCover;
    private Double precipProbability;
    private String precipType;
    private Boolean magnetic;
    private Integer uvIndex;
    private Integer deltaPressure;
    private Double aqi;
    /**
     * UV labels and colors are indexed by getUVInternalIndex, which returns 0 to 4, so both arrays
     * need exactly five entries in band order.
     */
    private static String[] uvValues = {"Безопасно", "Низкий", "Высокий", "Очень высокий", "Экстримальный"};
    private static String[] uvColors = {"#47C44B", "#F2F25E", "#F2A830", "#F24A30", "#C427B7"};
    /**
     * AQI labels and colors are indexed 0 to 5 by getAQIInternalIndex and must stay six entries
     * long and aligned with each other.
     */
    private static String[] aqiValues = {"Отсутствует", "Легкое", "Умеренное", "Значительное", "Сильное", "Опасное"};
    private static String[] aqiColors = {"#47C44B", "#F2F25E", "#F2A830", "#F24A30", "#7A2619", "#C427B7"};

    public Double getAqi() {
        return aqi;
    }

    public void setAqi(Double aqi) {
        this.aqi = aqi;
    }

    public String getSunriseString() {
        return sunriseString;
    }

    public void setSunriseString(String sunriseString) {
        this.sunriseString = sunriseString;
    }

    public String getSunsetString() {
        return sunsetString;
    }

    public void setSunsetString(String sunsetString) {
        this.sunsetString = sunsetString;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSummary1() {
        return summary1;
    }

    public void setSummary1(String summary1) {
        this.summary1 = summary1;
    }

    public String getSummary2() {
        return summary2;
    }

    public void setSummary2(String summary2) {
        this.summary2 = summary2;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public Double getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(Double moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getWeatherImage() {
        return weatherImage;
    }

    public void setWeatherImage(String weatherImage) {
        this.weatherImage = weatherImage;
    }

    public Integer getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(Integer temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public Integer getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(Integer temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(Integer windSpeed) {
        this.windSpeed = windSpeed;
    }

    public Integer getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(Integer windDirection) {
        this.windDirection = windDirection;
    }

    public Double getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(Double cloudCover) {
        this.cloudCover = cloudCover;
    }

    public Double getPrecipProbability() {
        return precipProbability;
    }

    /**
     * Probabilities above 0.33 count as precipitation, so 0.33 gives false and 0.34 gives true.
     * precipProbability must be set first, because unboxing a null Double throws
     * NullPointerException.
     */
    public boolean hasPrecipitation() {
        return precipProbability > 0.33;
    }

    public void setPrecipProbability(Double precipProbability) {
        this.precipProbability = precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public Boolean getMagnetic() {
        return magnetic;
    }

    public void setMagnetic(Boolean magnetic) {
        this.magnetic = magnetic;
    }

    public Integer getUvIndex() {
        return uvIndex;
    }

    /**
     * Requires aqi to be set; text and color come from the same band index, so they always match.
     */
    public String getAQIText() {
        return aqiValues[getAQIInternalIndex()];
    }

    public String getAQIColor() {
        return aqiColors[getAQIInternalIndex()];
    }

    /**
     * Bands use inclusive upper bounds of 50, 100, 150, 200 and 300. For example, aqi 120 fails
     * the 50 and 100 checks, passes the 150 check and returns 2, while anything above 300 returns
     * 5. A null aqi throws NullPointerException on unboxing.
     */
    public int getAQIInternalIndex() {
        if (aqi <= 50) {
            return 0;
        } else if (aqi <= 100) {
            return 1;
        } else if (aqi <= 150) {
            return 2;
        } else if (aqi <= 200) {
            return 3;
        } else if (aqi <= 300) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Inclusive upper bounds of 2, 5, 7 and 10 give indexes 0 to 3, and anything above 10 gives 4.
     * For example, uvIndex 6 passes the 7 check and returns 2, and negative values fall into band
     * 0.
     */
    private int getUVInternalIndex() {
        if (uvIndex <= 2) {
            return 0;
        } else if (uvIndex <= 5) {
            return 1;
        } else if (uvIndex <= 7) {
            return 2;
        } else if (uvIndex <= 10) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Requires uvIndex to be set; this method and getUVColor share one band index, so label and
     * color always correspond.
     */
    public String getUVText() {
        return uvValues[getUVInternalIndex()];
    }

    public String getUVColor() {
        return uvColors[getUVInternalIndex()];
    }

    public void setUvIndex(Integer uvIndex) {
        this.uvIndex = uvIndex;
    }

    public Integer getDeltaPressure() {
        return deltaPressure;
    }

    public void setDeltaPressure(Integer deltaPressure) {
        this.deltaPressure = deltaPressure;
    }
}
