/*
 * Turns messages into fragment changes in the screen container: what 0 shows an entry now, and
 * what 1 preloads it while hidden. Each message's data bundle carries the ScheduleEntry and any
 * assets it needs, and createFragment picks the fragment type from the entry's asset type.
 * Preloaded fragments are added under "PRELOADED_" plus the entry id, with their view set
 * invisible. playNow reveals a matching preloaded fragment, or otherwise replaces the container's
 * contents with a new fragment tagged "ACTIVE". activeTag links the two paths.
 */
package uk.co.solrarel.firetv.playback;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.cast.CastItem;
import uk.co.solrarel.firetv.content.AssetMetadata;
import uk.co.solrarel.firetv.content.ScheduleEntry;
import uk.co.solrarel.firetv.auth.AuthToken;
import uk.co.solrarel.firetv.map.MapLocation;
import uk.co.solrarel.firetv.fragments.BaseFragment;
import uk.co.solrarel.firetv.fragments.ImageFragment;
import uk.co.solrarel.firetv.fragments.LegacyVideoFragment;
import uk.co.solrarel.firetv.fragments.OnlineVideoFragment;
import uk.co.solrarel.firetv.fragments.SocialFragment;
import uk.co.solrarel.firetv.fragments.VideoFragment;
import uk.co.solrarel.firetv.fragments.WebFragment;
import uk.co.solrarel.firetv.fragments.YoutubeFragment;
import uk.co.solrarel.firetv.fragments.web.PowerBiReportFragment;
import uk.co.solrarel.firetv.fragments.web.ZipIndexFragment;
import uk.co.solrarel.firetv.template.FeedParser;
import uk.co.solrarel.firetv.template.JsonHelper;
import uk.co.solrarel.firetv.template.TemplateParser;

public class PlaybackHandler extends Handler {

    /**
     * Held weakly, so pending messages do not keep the fragment manager reachable; once it has
     * been collected, handleMessage drops every message.
     */
    private WeakReference<FragmentManager> fragmentManagerRef;
    /**
     * Tag of the fragment last shown by playNow: a preloaded one's, or "ACTIVE" for a freshly
     * built one. It stays null until the first item is played.
     */
    private String activeTag;

    public PlaybackHandler(FragmentManager supportFragmentManager)
    {
        this.fragmentManagerRef = new WeakReference<>(supportFragmentManager);
    }

    public enum PlaybackAction{
        PLAY_NOW,
        PRELOAD;

        /**
         * Maps Message.what: 0 is PLAY_NOW and 1 is PRELOAD. Any other value gives null, and the
         * message is ignored.
         */
        public static PlaybackAction fromValue(int value)
        {
            switch(value)
            {
                case 0:
                    return PLAY_NOW;

                case 1:
                    return PRELOAD;

                default:
                    return null;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        // we need a valid bundle
        Bundle bundle = msg.getData();
        if(bundle == null)
        {
            return;
        }

        // we need a valid loop item to play
        ScheduleEntry loopItem = (ScheduleEntry) bundle.getSerializable("BUNDLE_KEY_LOOP_ITEM");
        // Each early return drops the message silently; nothing is reported to the host.
        if(loopItem == null)
        {
            return;
        }

        // we need a valid fragment manager
        FragmentManager fragmentManager = this.fragmentManagerRef.get();
        if(fragmentManager == null)
        {
            return;
        }

        PlaybackAction playbackAction = PlaybackAction.fromValue(msg.what);
        if(playbackAction == null)
        {
            return;
        }

        switch(playbackAction)
        {
            case PLAY_NOW:
                this.playNow(fragmentManager, loopItem, bundle);
                break;

            case PRELOAD:
                this.preload(fragmentManager, loopItem, bundle);
                break;
        }
    }

    private void playNow(FragmentManager manager, ScheduleEntry loopItem, Bundle bundle)
    {
       // This is the same tag form that preload uses, so for entry id 42 the lookup is
       // "PRELOADED_42".
       String loopItemTag = "PRELOADED_" + loopItem.getId();
       Fragment loopItemFragment = manager.findFragmentByTag(loopItemTag);
       if(loopItemFragment != null)
       {
           // if we already have an active fragment, remove it, unless it is this one playing again
           if(!StringUtils.isEmpty(this.activeTag) && !this.activeTag.equals(loopItemTag))
           {
               // activeTag may be "ACTIVE" or an earlier preload's tag; either kind of fragment is
               // removed before the preloaded one is shown.
               Fragment activeFragment = manager.findFragmentByTag(activeTag);
               if(activeFragment != null)
               {
                   // commitAllowingStateLoss lets playback change fragments even after the
                   // activity has saved its state, where commit would throw; such a change may be
                   // lost if that state is restored.
                   manager.beginTransaction().remove(activeFragment).commitAllowingStateLoss();
               }
           }

           // show the preloaded fragment and make its view visible once committed
           manager.beginTransaction().show(loopItemFragment).runOnCommit(() -> PlaybackHandler.showView(loopItemFragment)).commitAllowingStateLoss();
           // Recording the preloaded tag lets a later preload for this entry be skipped while it
           // is on screen.
           this.activeTag = loopItemTag;
       }
       else
       {
           // No preload exists for this entry, so its fragment is built now from the message
           // bundle.
           BaseFragment newFragment = this.createFragment(loopItem, bundle);
           if(newFragment != null)
           {
               // remove any active fragment
               Fragment activeFragment = manager.findFragmentByTag("ACTIVE");
               // Only the last freshly built fragment is found by its fixed tag. The replace that
               // follows also removes every other fragment in the container, including preloaded
               // ones.
               if(activeFragment != null)
               {
                   manager.beginTransaction().remove(activeFragment).commitAllowingStateLoss();
               }

               // add this new fragment
               manager.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.screen_activity_container, newFragment, "ACTIVE").commitAllowingStateLoss();
               // Remembered so a preloaded item played next removes this one first.
               this.activeTag = "ACTIVE";
           }
       }

    }

    /**
     * Runs after the commit, when the fragment's view exists; a preload's view stays invisible
     * from hideView until this call.
     */
    private static void showView(Fragment fragment)
    {
        if(fragment.getView() != null) {
            fragment.getView().setVisibility(View.VISIBLE);
        }
    }

    private void preload(FragmentManager manager, ScheduleEntry loopItem, Bundle bundle)
    {
        String loopItemTag = "PRELOADED_" + loopItem.getId();
        // The entry on screen plays on as it is, so it is not built again.
        if(loopItemTag.equals(this.activeTag))
        {
            return;
        }
        // A new fragment is built on every preload, so the latest bundle's assets are the ones
        // used.
        BaseFragment newFragment = this.createFragment(loopItem, bundle);

        Fragment existingFragment = manager.findFragmentByTag(loopItemTag);
        // An earlier preload under the same tag is dropped, so each entry has at most one
        // preloaded fragment.
        if(existingFragment != null)
        {
            manager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }

        // Added next to whatever is playing, with its view made invisible once committed, so it
        // can load in the background without covering the active fragment.
        manager.beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .add(R.id.screen_activity_container, newFragment, loopItemTag)
                .runOnCommit(() -> PlaybackHandler.hideView(newFragment))
                .commitAllowingStateLoss();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view laid out at full size while it is hidden.
     */
    private static void hideView(BaseFragment fragment)
    {
        if(fragment.getView() != null) {
            fragment.getView().setVisibility(View.INVISIBLE);
        }

    }

    private BaseFragment createFragment(ScheduleEntry item, Bundle bundle)
    {
        BaseFragment fragment = null;
        // Only image, video and visual ID animation entries use the media file; for the other
        // types it may be absent.
        File mediaAsset = (File) bundle.getSerializable("BUNDLE_KEY_MEDIA_FILE");

        // pick a fragment for the item's asset type
        switch(item.getAssetType())
        {
            case IMAGE:
                fragment = ImageFragment.newInstance(mediaAsset);
                break;

            case VIDEO:

                // LOLLIPOP is API 21; older devices get the fragment that uses the platform
                // VideoView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment = VideoFragment.newInstance(mediaAsset);
                }
                else {
                    fragment = LegacyVideoFragment.newInstance(mediaAsset);
                }
                break;

            case WEB:
                fragment = WebFragment.newInstance(item.getLink());
                break;

            case ONLINE_VIDEO:
                fragment = OnlineVideoFragment.newInstance(item.getLink());
                break;

            case POWER_BI:
                // The token is passed to the report fragment together with the entry's link.
                AuthToken authToken = (AuthToken) bundle.getSerializable("BUNDLE_KEY_POWERBI_REPORT");
                fragment = PowerBiReportFragment.newInstance(authToken, item.getLink());
                break;

            case VISUAL_ID_ANIMATION:
                fragment = ZipIndexFragment.newInstance(mediaAsset);
                break;

            case GOOGLE_TRAFFIC:
                MapLocation mapLocation = (MapLocation) bundle.getSerializable("BUNDLE_KEY_GOOGLE_TRAFFIC_LOCATION");

                // null-safe url
                String url = "";
                // Without a location the WebFragment receives an empty string, which fails to
                // parse as a URL and is reported through its error listener.
                if(mapLocation != null)
                {
                    url = mapLocation.buildUrl();
                }

                fragment = WebFragment.newInstance(url);
                break;

            case CAST_DESIGN:
                CastItem template = null;
                try {
                    String templateJson = bundle.getString("BUNDLE_KEY_SOCIAL_TEMPLATE_STRING");
                    // A parse failure is only logged and leaves template null, which
                    // SocialFragment then reports as a missing template.
                    template = new TemplateParser().parse(templateJson);
                } catch (JSONException | JsonHelper.InvalidMetadataException e) {
                    e.printStackTrace();
                }

                ArrayList<AssetMetadata> postContent = null;
                try {
                    String postJson = bundle.getString("BUNDLE_KEY_PUBLISHED_CONTENT_STRING");
                    // A failure here likewise leaves null, which SocialFragment reports as missing
                    // published content.
                    postContent = FeedParser.parse(postJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fragment = SocialFragment.newInstance(template, postContent);

                break;
            case YOUTUBE:
                // The link is reduced to a video id before the fragment is created.
                fragment = YoutubeFragment.newInstance( YoutubeFragment.extractVideoId( item.getLink() ) );
                break;

        }

        // An asset type with no case above leaves fragment null.
        return fragment;
    }
}
