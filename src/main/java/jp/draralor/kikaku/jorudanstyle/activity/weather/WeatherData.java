package jp.draralor.kikaku.jorudanstyle.activity.weather;

/**
 * Hourly weather shown on the top screen, filled by WeatherDataLoader.
 */
public class WeatherData {

	/**
	 * In the order of the weather codes 0 to 3 of the hourly file.
	 */
	public enum HourlyWeather {
		SUNNY,
		CLOUDY,
		RAINY,
		SNOWY,
	}

	public HourlyWeather	Weather;
	/**
	 * Degrees Celsius.
	 */
	public int				Temperature;
}
