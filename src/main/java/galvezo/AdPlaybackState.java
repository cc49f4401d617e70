package galvezo;

import android.net.Uri;

import java.util.Arrays;

import com.google.android.exoplayer2.util.Assertions;

/**
 * The state of the ad groups in a media period.
 */
public final class AdPlaybackState {

  /**
   * A grouping of ads. The ads are numbered within an ad group so an ad can be identified by a
   * combination of its ad group index and index within the ad group.
   */
  public static final class AdGroup {

    /** The number of ads in the ad group, or -1 if not yet known. */
    public final int count;
    /** The state of each ad in the ad group. */
    public final int[] states;
    /** The durations of the ads in the ad group. */
    public final long[] durationsUs;
    /** The URI of each ad in the ad group. */
    public final Uri[] uris;

    public AdGroup() {
      this(-1, new int[0], new Uri[0], new long[0]);
    }

    private AdGroup(int count, int[] states, Uri[] uris, long[] durationsUs) {
      Assertions.checkArgument(states.length == uris.length);
      this.count = count;
      this.states = states;
      this.uris = uris;
      this.durationsUs = durationsUs;
    }

    /** Returns the index of the first ad in this ad group that should be played. */
    public int getFirstAdIndexToPlay() {
      return getNextAdIndexToPlay(-1);
    }

    /**
     * Returns the index of the next ad in this ad group that should be played after playing {@code
     * lastPlayedAdIndex}, or the number of ads in {@link #states} if there is none.
     */
    public int getNextAdIndexToPlay(int lastPlayedAdIndex) {
      int nextAdIndexToPlay = lastPlayedAdIndex + 1;
      while (nextAdIndexToPlay < states.length) {
        // Only ads in state 0 or 1 are still to be played.
        if (states[nextAdIndexToPlay] == 0
            || states[nextAdIndexToPlay] == 1) {
          return nextAdIndexToPlay;
        }
        nextAdIndexToPlay++;
      }
      return nextAdIndexToPlay;
    }

    /**
     * Returns whether this ad group has one or more ads still to play, or an unknown number of ads.
     */
    public boolean hasUnplayedAds() {
      return count == -1 || getFirstAdIndexToPlay() < count;
    }
  }

  /** The number of ad groups. */
  public final int adGroupCount;
  /**
   * The times of ad groups, in microseconds. A final element with the value {@link
   * Long#MIN_VALUE} indicates a postroll ad.
   */
  public final long[] adGroupTimesUs;
  /** The ad groups. */
  public final AdGroup[] adGroups;
  /**
   * The position offset in the first unplayed ad at which to begin playback, in microseconds.
   */
  public final long adResumePositionUs;
  /**
   * The duration of the content period in microseconds, if known.
   */
  public final long contentDurationUs;

  /** An empty ad playback state with no ad groups. */
  public static final AdPlaybackState EMPTY = new AdPlaybackState();

  public AdPlaybackState(long... adGroupTimesUs) {
    adGroupCount = adGroupTimesUs.length;
    this.adGroupTimesUs = Arrays.copyOf(adGroupTimesUs, adGroupCount);
    adGroups = new AdGroup[adGroupCount];
    for (int i = 0; i < adGroupCount; i++) {
      adGroups[i] = new AdGroup();
    }
    adResumePositionUs = 0;
    contentDurationUs = -9223372036854775807L;
  }

  /**
   * Returns the index of the first ad group that is a postroll or that lies after {@code
   * positionUs} and still has ads to play, or -1 if there is no such ad group.
   */
  public int getAdGroupIndexForPositionUs(long positionUs) {
    // Linear search: a postroll group is stored as Long.MIN_VALUE, so the times are not sorted.
    for (int i = 0; i < adGroupTimesUs.length; i++) {
      if (adGroupTimesUs[i] == Long.MIN_VALUE || (positionUs < adGroupTimesUs[i] && adGroups[i].hasUnplayedAds())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the index of the latest ad group at or before {@code positionUs} if it still has ads
   * to play, or -1 otherwise.
   */
  public int getAdGroupIndexBeforePositionUs(long positionUs) {
    for (int i = adGroupTimesUs.length - 1; i >= 0; i--) {
      if (adGroupTimesUs[i] != Long.MIN_VALUE && adGroupTimesUs[i] <= positionUs) {
        return (adGroups[i].hasUnplayedAds()) ? i : -1;
      }
    }
    return -1;
  }
}
