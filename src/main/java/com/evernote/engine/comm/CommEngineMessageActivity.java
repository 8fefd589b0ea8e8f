/*
 * Hosts a fullscreen server message: createIntent packs the HTML and the placement's int value
 * into extras, and onCreate copies them into the arguments of a CommEngineMessageFragment that
 * shows the HTML. The activity closes in three ways: a local DISMISS_FULLSCREEN_COMM_ENGINE_MSG
 * broadcast, a FULLSCREEN dismissMessage through the handler registered with CommEngine in
 * onStart, or a back press that CommEngine does not consume. The receiver is registered in
 * onCreate and removed in onDestroy. The handler is registered in onStart, and onStop calls
 * loadCommEngineUrl under the same class-name key.
 */
package com.evernote.engine.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.inappmessage.Placement;
import com.evernote.inappmessage.Priority;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;

/**
 * An activity that displays fullscreen messages received from the server.
 * <p>
 * TO BE NOTED: since this supports dismissMessage, and we should only allow only Placement
 * we need to protect against dismissMessage calls that are sent for other placements.
 */
public class CommEngineMessageActivity extends EvernoteFragmentActivity {
   
    protected static final TaggedLogger LOG = TaggedLogger.forClass(CommEngineMessageActivity.class);
    
    public static Intent createIntent(Context context, Placement placement, String htmlContent) {
        
        Intent intent = new Intent(context, CommEngineMessageActivity.class);
        
        intent.putExtra("EXTRA_HTML_CONTENT", htmlContent);
        // The placement travels as its int value; onCreate maps it back with
        // Placement.findByValue.
        intent.putExtra("EXTRA_PLACEMENT", placement.getValue());
        
        return intent;
    }
    
    /**
     * The back button was pressed; let's check if it was consumed by the CommEngine; if it wasn't, let 
     * the super class handle it.
     */
    @Override
    public void onBackPressed(){
        // When CommEngine reports the back press as handled, the activity stays open and normal
        // back handling is skipped.
        if (CommEngine.getInstance().dismissFullscreenOnBack()){
            LOG.debug("onBackPressed - CommEngine consumed onBackPressed; returning", null);
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.comm_engine_message_activity);
        
        // A missing placement extra falls back to FULLSCREEN's value.
        Placement placement = Placement.findByValue(getIntent().getIntExtra("EXTRA_PLACEMENT", Placement.FULLSCREEN.getValue()));
        String htmlContent = getIntent().getStringExtra("EXTRA_HTML_CONTENT");
                
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment =  fragmentManager.findFragmentByTag("COMM_ENGINE_MESSAGE_FRAGMENT");
        // After recreation, such as a rotation, the fragment manager restores the tagged fragment,
        // so adding one only when it is absent avoids stacking a second WebView.
        if (existingFragment == null) {
        
            LOG.debug("onCreate - adding a new CommEngineMessageFragment", null);
            
            CommEngineMessageFragment messageFragment = new CommEngineMessageFragment();
            
            Bundle args = new Bundle();
            args.putString("EXTRA_HTML_CONTENT", htmlContent);
            args.putInt("EXTRA_PLACEMENT", placement.getValue());            
            messageFragment.setArguments(args);
            
            // commitAllowingStateLoss lets the add go through even after state was saved, at the
            // cost of the fragment being missing if that saved state is later restored.
            fragmentManager.beginTransaction()
                .add(R.id.comm_engine_message_activity_root_view, 
                     messageFragment, 
                     "COMM_ENGINE_MESSAGE_FRAGMENT")
                .commitAllowingStateLoss();
        } else {
            LOG.debug("onCreate - not adding CommEngineMessageFragment since it already exists", null);
        }
        

        IntentFilter filter = new IntentFilter();
        filter.addAction("DISMISS_FULLSCREEN_COMM_ENGINE_MSG");
        // Any broadcast with this action finishes the activity, whatever placement sent it; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).registerReceiver(resultReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).unregisterReceiver(resultReceiver);
    }
    
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("onReceive - called", null);
            finish();
        }
    };
    
    @Override
	public String getGAName() {
		return "CommEngineMessageActivity";
	}
    
    @Override
    public boolean isPinLockable()
    {
        return true;
    }
    
    @Override
    public void onStart() {
        
        super.onStart();
        
        // register this activity with the CommEngine
        CommEngine.getInstance().registerHandler(CommEngineMessageActivity.class.getSimpleName(), new CommEngineMessageHandler() {

            // This handler declines every show request by returning false; content reaches this
            // activity through its intent extras instead.
            @Override
            public boolean show(Placement placement, String htmlContent, Priority priority) {
                // empty implementation: irrelevant for fullscreen comm engine
                return false;
            }

            @Override
            public boolean dismissMessage(Placement placement) {
                
                // Only FULLSCREEN dismissals close the activity; other placements are refused with
                // false, as the class note requires.
                if (placement.equals(Placement.FULLSCREEN)) {
                    finish();
                    return true;
                } else {
                    LOG.warn("onStart/dismissMessage - received dismissMessage called with unsupported placement = " + placement, null);
                    return false;
                }
            }
        });
    }
    
    @Override
    public void onStop() {
        
        super.onStop();
        
        // Runs on every stop, including when the activity finishes, and passes the same key that
        // was used for registerHandler.
        CommEngine.getInstance().loadCommEngineUrl(CommEngineMessageActivity.class.getSimpleName());
    }
}
