/* Stand-in for the Baidu map SDK: the "my location" dot's data. */
package com.baidu.mapapi.map;

public class MyLocationData {
	final float accuracy;
	final double latitude;
	final double longitude;

	private MyLocationData(Builder b) {
		accuracy = b.accuracy;
		latitude = b.latitude;
		longitude = b.longitude;
	}

	public static class Builder {
		private float accuracy;
		private double latitude;
		private double longitude;

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
