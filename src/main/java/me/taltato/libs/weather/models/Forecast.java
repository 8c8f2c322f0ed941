package me.taltato.libs.weather.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The weather now and one ForecastDaily per day from today; the temperature is in kelvin.
 */
public class Forecast implements Serializable {
    private Double temperature;
    private String weatherImage;
    /**
     * Starts empty and has no setter, so the client adds the days to this list directly, in the
     * server's order.
     */
    private List<ForecastDaily> daily = new ArrayList<ForecastDaily>();

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public String getWeatherImage() {
        return weatherImage;
    }

    public void setWeatherImage(String weatherImage) {
        this.weatherImage = weatherImage;
    }

    public List<ForecastDaily> getDaily() {
        return daily;
    }
}
