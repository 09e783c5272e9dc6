/*
 * Feeds one horizontal RecyclerView strip with the medias of a single row of MediaGridView's
 * filteredMediaList, and sizes each cell from the grid's cell dimensions. Binding reads a
 * thumbnail from the grid's cache or starts a background load, and a finished load refreshes the
 * whole strip so that the rebind can pick the image up. Taps go back to the grid: a PDF starts a
 * download with a spinning indicator on the tapped cell, and anything else goes to startVideo. The
 * share button opens SendView or, for a prospect without a profile, an alert that leads to
 * ProfileView. cleanup cancels the last spinner animation.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.HashMap;

/**
 * The cells of one row of the media grid: a horizontal strip of the row's medias, each with its
 * thumbnail and title. A video cell plays the video and its share button opens SendView; a PDF
 * cell downloads the file, which MediaGridView opens when "msgPdfFileMediaGridReady" arrives.
 */
public class MediaGridRowAdapter extends RecyclerView.Adapter<MediaGridRowAdapter.CustomViewHolder> {
    MediaGridView mediaGridView;
    /**
     * Strips of the grid keyed by row position; this adapter looks up only its own rowPosition, to
     * learn whether its strip is still present before refreshing.
     */
    HashMap<Integer, RecyclerView> recyclerVM;
    int rowPosition;
    // The row is kept, so a later change of filteredMediaList does not move this strip's cells.
    MediasItem mediasItem;
    /**
     * One animation per adapter: each PDF tap replaces it, so cleanup cancels only the one started
     * last.
     */
    public Animation audioPdfLoadingA;

    public MediaGridRowAdapter(MediaGridView mediaGridViewArg, HashMap<Integer, RecyclerView> recyclerVMArg, int position) {
        mediaGridView = mediaGridViewArg;
        recyclerVM = recyclerVMArg;
        rowPosition = position;
        // The position must be a valid index of filteredMediaList at construction; from then on
        // only the row object is read.
        mediasItem = mediaGridView.filteredMediaList.get(position);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailIV;
        TextView titleTV;
        Button shareB;
        public ImageView audioPdfLoadingIV;

        public CustomViewHolder(View v) {
            super(v);
            thumbnailIV = (ImageView) v.findViewById(R.id.mediaCellThumbnailIV);
            titleTV = (TextView) v.findViewById(R.id.mediaCellTitleTV);
            shareB = (Button) v.findViewById(R.id.mediaCellShareB);
            audioPdfLoadingIV = (ImageView) v.findViewById(R.id.mediaCellLoadingIV);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediagridcell, parent, false);
        // Width and height are forced from the grid's computed cell size, overriding whatever the
        // layout file declares.
        v.getLayoutParams().width = mediaGridView.cellWidth;
        v.getLayoutParams().height = mediaGridView.cellHeight;
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final MediaItem mediaItem = mediasItem.mediasArray.get(position);

        holder.titleTV.setTypeface(mediaGridView.font);
        holder.titleTV.setText(mediaItem.title);
        // Holders are recycled, so the spinner and the old thumbnail are cleared first; otherwise
        // a reused cell would show the previous media's image or loading state.
        holder.audioPdfLoadingIV.setVisibility(View.INVISIBLE);
        holder.thumbnailIV.setImageBitmap(null);

        if ("pdf".equals(mediaItem.type)) {
            // PDF cells never get a share button and never start a thumbnail load, so their image
            // stays cleared.
            holder.shareB.setVisibility(View.INVISIBLE);
        } else {
            holder.shareB.setVisibility(mediaGridView.displayShareButton ? View.VISIBLE : View.INVISIBLE);
            // The thumbnail is fetched once off the main thread; the strip is refreshed when it
            // arrives.
            if (mediaGridView.isInCache(mediaItem.thumbnailId)) {
                // Three cases: a cached image shows at once, a pending one does nothing and waits
                // for the running load's refresh, and anything else starts a load.
                holder.thumbnailIV.setImageBitmap(mediaGridView.getFromCache(mediaItem.thumbnailId));
            } else if (!mediaGridView.isInPendingCache(mediaItem.thumbnailId)) {
                loadThumbnail(mediaItem.thumbnailId);
            }
        }

        // Listeners are set again on every bind so that they capture this position's mediaItem and
        // holder, not those of the cell's earlier binding.
        holder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                openMedia(holder, mediaItem);
            }
        });
        holder.shareB.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                shareMedia(mediaItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A row whose mediasArray is null shows as an empty strip.
        return mediasItem.mediasArray == null ? 0 : mediasItem.mediasArray.size();
    }

    void loadThumbnail(final String thumbnailId) {
        // The context is taken on the main thread before the task starts and is handed to the
        // background call.
        final Context context = mediaGridView.getActivity();
        // On the thread pool executor several thumbnails load in parallel, instead of one after
        // another on AsyncTask's serial default.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return mediaGridView.loadImageFromUrl(context, thumbnailId);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // There is no refresh after a failed load (null bitmap) or when this row's strip
                // is no longer in recyclerVM; otherwise every cell of the strip rebinds and checks
                // the cache again.
                if (bitmap != null && recyclerVM != null && recyclerVM.get(rowPosition) != null) {
                    notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void openMedia(CustomViewHolder holder, MediaItem mediaItem) {
        if ("pdf".equals(mediaItem.type)) {
            // The loading indicator turns until the download is announced.
            holder.audioPdfLoadingIV.setVisibility(View.VISIBLE);
            // One full turn from 0 to 360 degrees about the image's centre, 1000 ms per turn,
            // repeated until cancelled.
            audioPdfLoadingA = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            audioPdfLoadingA.setDuration(1000);
            audioPdfLoadingA.setRepeatCount(Animation.INFINITE);
            holder.audioPdfLoadingIV.startAnimation(audioPdfLoadingA);
            Context context = mediaGridView.getActivity();
            // The file name comes from getPdfFilenameFromUrl; the last argument names the message
            // that announces the finished download.
            Lib.DownloadPdfFromUrl(context, mediaItem.url, getPdfFilenameFromUrl(context, mediaItem.url), "msgPdfFileMediaGridReady");
        } else {
            // The media's thumbnailId is passed as the video id; method and methodOnError are
            // mapped through YouTubePlayerType.of into the primary and the fallback way of
            // playing.
            mediaGridView.startVideo(mediaItem.thumbnailId, Types.YouTubePlayerType.of(mediaItem.method), Types.YouTubePlayerType.of(mediaItem.methodOnError));
        }
    }

    /**
     * As in MemberListView.sendInvitation: a prospect without a profile is offered the profile
     * screen instead of the send screen.
     */
    void shareMedia(MediaItem mediaItem) {
        // The alert appears only when all three hold: the Member_Prospect_Cant_Share flag is set,
        // the app runs in prospect mode and no profile exists. If any one fails, the tap goes
        // straight to SendView.
        if (mediaGridView.getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) && Globals.appMode == Types.RoleType.PROSPECT &&
                mediaGridView.profileExists == false) {
            Lib.ShowAlertDialog(mediaGridView.getActivity(), "", mediaGridView.getString(R.string.PROSPECT_CANT_SHARE_MSG_TAG),
                    mediaGridView.getString(R.string.OK_LBL_TAG), mediaGridView.getString(R.string.CANCEL_LBL_TAG),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Fragment newFragment = new ProfileView();
                            FragmentUtil.add(newFragment);
                            // Each alert button carries its dialog as its view tag, which is how
                            // the listener closes it; OK opens ProfileView first and then cancels.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    },
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    });
        } else {
            // SendView receives the reminder setting, the VIDEO send type, the media id and the
            // title shown in its header.
            Bundle b = new Bundle();
            b.putBoolean("memberTemplateViewRemindersEnabled", mediaGridView.remindersEnabled);
            b.putInt("memberTemplateViewType", Types.SendType.VIDEO.getValue());
            b.putInt("memberTemplateVideoId", mediaItem.mediaId);
            b.putString("TemplateHeaderNameStr", mediaItem.title);
            Fragment newFragment = new SendView();
            newFragment.setArguments(b);
            FragmentUtil.add(newFragment);
        }
    }

    public void cleanup() {
        // Cancelling stops the indicator's endless rotation; the field is then cleared, so a
        // second call does nothing more.
        if (audioPdfLoadingA != null) {
            audioPdfLoadingA.cancel();
        }
        audioPdfLoadingA = null;
    }

    /**
     * The name the PDF at url is stored under in the app's files, e.g. "guide.pdf" for
     * "files/media/guide.pdf".
     */
    public static String getPdfFilenameFromUrl(Context context, String url) {
        // The url alone decides the name, with "application/pdf" given as the content type.
        return Lib.guessFileName(url, null, "application/pdf");
    }
}
