/*
 * Shows a test screen that stacks banner variants in one layout. onCreate inflates the layout and
 * adds the standard and alternate banners, each once with true and once with false. It then builds
 * a lower banner by hand, adds it, and sets the content view. A stub fragment stands in where the
 * banner helpers need a fragment. The screen reports a fixed analytics name and is not
 * pin-lockable.
 */
package com.evernote.qa;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.voicenote.R;

import java.util.Date;

public class EvernoteBannersQActivity extends BetterFragmentActivity
{
   private static final TaggedLogger LOGGER = TaggedLogger.forClass(EvernoteBannersQActivity.class);

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      //activity_evernote_banners_qa
      ViewGroup mainView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_evernote_banners_qa, null);
      ViewGroup mainLayout = (ViewGroup) mainView.findViewById(R.id.main_layout);


      // One stub fragment is shared by all four helper calls; it reports itself attached and
      // returns dialog id 0.
      FakeFragment fragment = new FakeFragment();
      EvernoteBanner.addBanner(this, fragment, mainLayout, true);
      EvernoteBanner.addBanner(this, fragment, mainLayout, false);

      EvernoteBanner.addAlternateBanner(this, fragment, mainLayout, true);
      EvernoteBanner.addAlternateBanner(this, fragment, mainLayout, false);

      EvernoteBanner banner = new EvernoteBanner(this);
      banner.initViews();
      banner.initLowerBanner();
      banner.setCloseIcon(0, R.drawable.ic_banner_close);
      banner.setTitle(getString(R.string.note_conflict_title));
      banner.setImage(R.drawable.vd_note_conflict_image);
      banner.setLowerBannerSecondaryAction(getString(R.string.banner_not_now_text), null, R.style.banner_grey_action_text, true);
      banner.setLowerBannerSecondaryTextVisibility(View.GONE);
      // The description embeds the current time, so its text changes on each launch.
      banner.setDescription(getString(R.string.note_conflict_detailed, new Date(System.currentTimeMillis()).toString()));
      banner.setBannerClickListener(null);
      banner.setLowerBannerAction(getString(R.string.view_original_note), null);

      ViewUtils.addBannerAndShow(mainLayout, banner);



      // The banners are added to the inflated tree before it becomes the content view.
      setContentView(mainView);

   }

   @Override
   public String getGAName()
   {
      return "EvernoteBannersQActivity";
   }

   @Override
   public boolean isPinLockable()
   {
      return false;
   }

   public static final class FakeFragment extends EvernoteFragment
   {

      @Override
      public int getDialogId()
      {
         return 0;
      }

      @Override
      protected String getFragmentName()
      {
         return "EvernoteBannersQActivity/fakeFragment";
      }

      @Override
      public boolean isAttachedToActivity()
      {
         return true;
      }
   }
}
