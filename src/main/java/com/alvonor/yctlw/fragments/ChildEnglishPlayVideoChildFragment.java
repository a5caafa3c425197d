/*
 * Plays one video inside a pager page by streaming it through a local caching proxy into an
 * ExoPlayer attached to the page's PlayerView. The page is identified by parentPosition and
 * position, and it talks to its host only through EventBus. It receives toggle requests tagged
 * with those two indices, and it posts a message whenever its play state is set or its video ends.
 * Paging visibility drives playback: becoming visible starts the video, and leaving the page
 * pauses and rewinds it. The player is created in onCreateView and released in onDestroyView, and
 * every play-state change made here goes through setPlayWhenReady so the host's button stays in
 * step.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ChildEnVideoEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.VideoCacheUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishPlayVideoChildFragment extends BaseFragment{

    Unbinder unbinder;
    @BindView(R.id.play_child_en_video_view)
    PlayerView playView;

    /**
     * Index of this page in the parent's pager; together with parentPosition it is the address
     * matched in incoming and outgoing EventBus messages.
     */
    private int position;
    private int parentPosition;
    private String cId;
    private String uId;
    /**
     * Held only in this instance and never put into the arguments, so it is lost if the system
     * recreates the fragment.
     */
    private ChildEnVideoEntity.Child child;
    /**
     * Filled only from the arguments in onCreateView, and initPlayer needs it to be set first.
     */
    private String videoUrl;

    private HttpProxyCacheServer cacheServer;
    private SimpleExoPlayer player;

    /**
     * Sets the fields directly and also copies them into the arguments, because the system
     * recreates fragments from their arguments alone. child must be non-null since its video URL
     * is read here, and only that URL is stored, not the object itself.
     */
    public static ChildEnglishPlayVideoChildFragment getInstance(int parentPosition, int position, String cId, String uId,
                                                            ChildEnVideoEntity.Child child){
        ChildEnglishPlayVideoChildFragment playVideoFragment=new ChildEnglishPlayVideoChildFragment();
        playVideoFragment.cId=cId;
        playVideoFragment.parentPosition=parentPosition;
        playVideoFragment.uId=uId;
        playVideoFragment.position=position;
        playVideoFragment.child=child;
        Bundle args=new Bundle();
        args.putInt("parentPosition",parentPosition);
        args.putInt("position",position);
        args.putString("cId",cId);
        args.putString("uId",uId);
        args.putString("videoUrl",child.getVideoUrl());
        playVideoFragment.setArguments(args);
        return playVideoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_play_child_english_video_child,container,false);

        unbinder= ButterKnife.bind(this,view);

        // Reading the values back from the arguments also covers an instance rebuilt by the
        // system, whose fields start at their defaults.
        Bundle args=getArguments();
        if(args!=null){
            parentPosition=args.getInt("parentPosition");
            position=args.getInt("position");
            cId=args.getString("cId");
            uId=args.getString("uId");
            videoUrl=args.getString("videoUrl");
        }

        // The player must exist before registering, because a toggle message dereferences player.
        initPlayer();
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Pausing through setPlayWhenReady first posts a paused state so the host shows its play
        // icon. It has to run before player is cleared, because setPlayWhenReady does nothing once
        // player is null.
        if(player!=null){
            setPlayWhenReady(false);
            player.release();
            player=null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentToChildFragmentEventBus(FragmentToChildFragmentMessage message){
        // Every page shares the bus, so only the page whose two indices match acts. For example,
        // parentPosition 0 with position 2 ignores a message addressed to position 1.
        if(message.position==position&&message.parentPosition==parentPosition){
            // type 0: toggle play / pause
            if(message.type==0){
                setPlayWhenReady(!player.getPlayWhenReady());
            }
        }
    }

    private void initPlayer(){
        // Playback goes through the proxy URL, so the media is fetched via the cache server, which
        // is given the app's external files directory video/cache.
        cacheServer= VideoCacheUtil.getInstance(getContext(),new File(getContext()
                .getExternalFilesDir("video/cache").getAbsolutePath()));
        player= SimpleExoPlayerUtil.newSimpleExoPlayer(getContext());
        player.addListener(eventListener);
        playView.setPlayer(player);

        MediaSource source=SimpleExoPlayerUtil.newVideoSource(cacheServer.getProxyUrl(videoUrl),getContext());
        player.prepare(source);

    }

    /**
     * Single place for changing play state: besides updating the player, it posts a type 0 message
     * carrying the new state, which the host matches on parentPosition and position. Calls made
     * while player is null, such as before initPlayer, neither change nor post anything.
     */
    private void setPlayWhenReady(boolean playWhenReady){
        if(player!=null){
            player.setPlayWhenReady(playWhenReady);
            ChildFragmentToFragmentMessage message=ChildFragmentToFragmentMessage.getInstance(parentPosition,position,
                    0);
            message.playWhenReady=playWhenReady;
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user is looking at resumes playing; neighbouring pages that the pager
        // keeps alive stay paused.
        if(getUserVisibleHint())
        setPlayWhenReady(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts playback, which is a no-op while no player exists yet, and
        // onResume then covers that case. Leaving the page pauses and rewinds to 0 so the video
        // starts over when the user returns.
        if(isVisibleToUser){
            setPlayWhenReady(true);
        }else{
            if(player!=null){
                setPlayWhenReady(false);
                player.seekTo(0);
            }
        }
    }

    /**
     * Created as a field initializer so it already exists when initPlayer adds it; only the
     * end-of-playback and error callbacks do anything.
     */
    private Player.EventListener eventListener=new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Requiring playWhenReady makes this fire once per ending. The pause just below
            // re-enters this callback with playWhenReady false and STATE_ENDED, and that call is
            // skipped.
            if(playWhenReady&&playbackState==Player.STATE_ENDED){
                setPlayWhenReady(false);
                player.seekTo(0);
                // type 1: this video has finished
                EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(parentPosition,
                        position,1));
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only passed to L.t; the player is not prepared again, so the page stays
            // without video.
            L.t(getContext(),"无法加载视频");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };
}
