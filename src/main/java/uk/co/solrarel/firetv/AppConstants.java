/*
 * Holds the refresh interval in seconds; ScreenActivity multiplies it by 1000.
 */
package uk.co.solrarel.firetv;

public final class AppConstants {

    public static final Integer refreshIntervalSeconds = 300;
}
