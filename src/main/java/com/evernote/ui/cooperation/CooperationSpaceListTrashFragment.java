/*
 * Lists the names of the trashed spaces in a plain ListView backed by an ArrayAdapter of strings.
 * Each reloadData disposes of the pending read before starting a new one, so an older result
 * cannot overwrite a newer one. onDestroyView disposes of it as well.
 */
package com.evernote.ui.cooperation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;
import java.util.List;

import app.db.repo.VelviTraDao;
import app.velvitra.model.VelviTra;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The trashed spaces (rows whose is_active is 0), by name; {@link EmptyTrashCallback} reloads them
 * once the trash was emptied.
 */
public class CooperationSpaceListTrashFragment extends Fragment {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(CooperationSpaceListTrashFragment.class);

    private ArrayAdapter<String> adapter;
    /**
     * The read in progress, kept so that a new reload or the end of the view can cancel it.
     */
    private Disposable loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Runs on each view creation, so a recreated view fetches the spaces again rather than
        // starting empty.
        reloadData();
        return list;
    }

    /** Reads the trashed spaces again and shows their names. */
    void reloadData() {
        // Cancels the previous read before replacing the field, so its result never reaches
        // showSpaces.
        if (loading != null) {
            loading.dispose();
        }
        loading = new VelviTraDao().loadCoSpaces()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSpaces, e -> LOGGER.error("reloadData: failed", e));
    }

    private void showSpaces(List<VelviTra> spaces) {
        // Guards a result that arrives before onCreateView has built the adapter.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        // The names are added in the order the DAO returns the spaces, with no sorting here.
        for (VelviTra space : spaces) {
            adapter.add(space.getName());
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before the view goes, so a late result does not fill an adapter whose list has
        // been torn down.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
