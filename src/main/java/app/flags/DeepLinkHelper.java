package app.flags;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Objects;

import time.TimeSource;

public final class DeepLinkHelper {

	public final AppMeasurementImpl measurement;

	public DeepLinkHelper(AppMeasurementImpl measurement) {
		this.measurement = measurement;
	}

	/**
	 * Must run on the measurement executor; it stores the link only while measurement is disabled.
	 */
	public final void recordDeepLink(String deepLinkSource, Bundle deepLinkExtras) {
		measurement.getExecutor().checkCurrent();
		if (!measurement.isEnabled()) {
			String deepLinkUrl = null;
			if (!deepLinkExtras.isEmpty()) {
				// An empty source becomes "auto" as the path; each extra becomes a query
				// parameter, so an empty bundle stores nothing.
				if (deepLinkSource.isEmpty()) {
					deepLinkSource = "auto";
				}
				final Uri.Builder builder = new Uri.Builder();
				builder.path(deepLinkSource);
				for (String key : deepLinkExtras.keySet()) {
					builder.appendQueryParameter(key, deepLinkExtras.getString(key));
				}
				deepLinkUrl = builder.build().toString();
			}
			if (!TextUtils.isEmpty(deepLinkUrl)) {
				measurement.getSettings().deepLinkUrl.setValue(deepLinkUrl);
				PrefLongValue deepLinkTime = measurement.getSettings().deepLinkTime;
				Objects.requireNonNull((TimeSource) measurement.clock);
				// The clock is only null-checked; wall time is read directly, so a changed device
				// clock shifts expiry.
				deepLinkTime.setValue(System.currentTimeMillis());
			}
		}
	}

	public final boolean hasStoredTime() {
		return measurement.getSettings().deepLinkTime.getValue() > 0L;
	}

	public final boolean isDeepLinkExpired() {
		// With no stored time (zero or less) a link never counts as expired.
		if (!hasStoredTime()) {
			return false;
		}
		Objects.requireNonNull((TimeSource) measurement.clock);
		long elapsedTimeMillis = System.currentTimeMillis() - measurement.getSettings().deepLinkTime.getValue();
		long lifeCycle = measurement.config.getLong(null, FlagRegistry.DEEP_LINK_TTL);
		// Expired only strictly past the TTL: with a TTL of 1000 ms, 1000 ms elapsed is still
		// live, 1001 is not.
		return elapsedTimeMillis > lifeCycle;
	}

}
