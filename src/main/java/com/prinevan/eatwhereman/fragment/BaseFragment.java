/*
 * Base class for the app's fragments. onCreateView inflates the layout a subclass names through
 * getLayoutResId, keeps it in contextView and creates a PlacesService for the host activity.
 * Subclasses call super.onCreateView first and then look up their views in getContextView(). The
 * other getters return repositories and utilities obtained through getInstance with the
 * application context, or new helper objects built for the activity on each call.
 */
package com.prinevan.eatwhereman.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quarezo.EasyFoursquareAsync;

import com.prinevan.eatwhereman.StandardEventListener;
import com.prinevan.eatwhereman.activity.BaseActivity;
import com.prinevan.eatwhereman.db.repository.FavoriteVenueRepository;
import com.prinevan.eatwhereman.db.repository.MyVenuePhotoRepository;
import com.prinevan.eatwhereman.db.repository.MyVenueRepository;
import com.prinevan.eatwhereman.service.PlacesService;
import com.prinevan.eatwhereman.util.FileUtil;
import com.prinevan.eatwhereman.util.MyUtil;
import com.prinevan.eatwhereman.util.ViewUtil;

public abstract class BaseFragment extends Fragment implements StandardEventListener {

    protected View contextView;
    private PlacesService placesService;

    public Context getApplicationContext() {
        // Returns null while the fragment is detached, so every getter that passes this context on
        // also receives null in that state.
        if (getActivity() == null) return null;
        return getActivity().getApplicationContext();
    }

    public BaseActivity getBaseActivity() {
        // The cast assumes the host activity extends BaseActivity; any other host throws
        // ClassCastException here and in getToolbar.
        return ((BaseActivity) getActivity());
    }

    public View getContextView() {
        return contextView;
    }

    public FavoriteVenueRepository getFavoriteVenueRepository() {
        return FavoriteVenueRepository.getInstance(getApplicationContext());
    }

    public FileUtil getFileUtil() {
        return FileUtil.getInstance(getApplicationContext());
    }

    public EasyFoursquareAsync getFoursquareService() {
        // A new client is built on each call rather than kept.
        return new EasyFoursquareAsync(getActivity());
    }

    public abstract int getLayoutResId();

    public MyVenuePhotoRepository getMyVenuePhotoRepository() {
        return MyVenuePhotoRepository.getInstance(getApplicationContext());
    }

    public MyVenueRepository getMyVenueRepository() {
        return MyVenueRepository.getInstance(getApplicationContext());
    }

    public PlacesService getPlacesService() {
        // Null until onCreateView has run, and replaced each time the view is recreated.
        return this.placesService;
    }

    public Toolbar getToolbar() {
        return getBaseActivity().getToolbar();
    }

    public MyUtil getUtil() {
        return MyUtil.getInstance(getApplicationContext());
    }

    public ViewUtil getViewUtil() {
        return new ViewUtil(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the view to the container;
        // passing the container still lets the layout's root parameters apply.
        contextView = inflater.inflate(getLayoutResId(), container, false);
        placesService = new PlacesService(getActivity());
        return contextView;
    }

}
