/*
 * Robolectric tests of the feed tab. Before each test the feed view-model singletons are reset,
 * TestStart seeds the backend, the member signs in, and the bottom bar switches to the feed so the
 * shown FeedListFragment can be kept. Tests drive the screens by clicking views and by binding
 * list rows by hand through row(). They then read the outcome from those rows, from Firestore
 * documents via stored(), and from toasts, dialogs and started intents. Screens the feed opens are
 * reached through TestStart.next, and the editor's result goes back through finishEditor. Media
 * uploads run through runUpload, and most steps are followed by TestStart.idle() before anything
 * is read.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoza.BranoZaOneAndroid.activity.Feed.FeedDetailsActivity;
import com.branoza.BranoZaOneAndroid.adapter.FeedListAdapter;
import com.branoza.BranoZaOneAndroid.adapter.FeedSavedItemsAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedDetailsFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.FeedListFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.NewFeedFragment;
import com.branoza.BranoZaOneAndroid.fragment.Feed.SavedFeedFragment;
import com.branoza.BranoZaOneAndroid.model.FeedItem;
import com.branoza.BranoZaOneAndroid.utils.ImageUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.utils.feed.FeedMediaPostService;
import com.branoza.BranoZaOneAndroid.view.cellview.FeedListCellView;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedSavedViewModel;
import com.branoza.BranoZaOneAndroid.viewmodel.Feed.FeedViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class FeedTest {
    /**
     * Texts of two seeded posts, used to find their rows by text. The photo post is stored as
     * post08 and the member's own post as post09, as the delete and details tests show.
     */
    private static final String PHOTO_POST = "The new strength area at Branoza Center";
    private static final String OWN_POST = "First week at the club!";

    /**
     * Both fields are set again by openFeedTab before every test: the signed-in main activity and
     * the feed fragment it shows.
     */
    private Activity main;
    private FeedListFragment feed;

    @Before
    public void openFeedTab() throws Exception {
        // The feed view models are process-wide singletons; each test starts as a new process does.
        for (Class<?> type : new Class<?>[]{FeedViewModel.class, FeedSavedViewModel.class}) {
            // Setting the static field to null by reflection means the next lookup cannot reuse
            // state an earlier test left in the same JVM.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Seeding comes before launch so that the first feed load already reads the seeded posts.
        TestStart.seed();
        // As on a device where the member has already allowed these, so no permission request opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted before this launch, so they are in place when the screens first
        // check them.
        main = TestStart.launchSignedIn();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(1);
        // Lets the tab switch and the first page load finish before the fragment is looked up.
        TestStart.idle();
        feed = shown(main, FeedListFragment.class);
    }

    /**
     * The first page holds five posts, newest first; the refresh test expects the same count.
     */
    @Test
    public void showsFiveNewestPostsThenNextPageAtListEnd() throws Exception {
        assertEquals(Arrays.asList(OWN_POST, PHOTO_POST, "Spin class at 7, bring water.",
                "Personal best on deadlift!", "Pool is open late tonight."), rows());
        // Scrolling to position 4, the last loaded row, is what asks for the next page. Four more
        // rows arrive, so 5 + 4 = 9.
        list().smoothScrollToPosition(4);
        TestStart.idle();
        List<String> rows = rows();
        assertEquals(9, rows.size());
        assertEquals(Arrays.asList("Rest day stretching session.", "New kettlebells arrived.",
                "Leg day tomorrow, who is in?", "Morning run done, 10 km!"), rows.subList(5, 9));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() throws Exception {
        // A post created now is newer than every seeded one, so it must come first after the
        // refresh.
        Map<String, Object> post = new HashMap<>();
        post.put("uid", "coach_marko");
        post.put("fullName", "Marko Horvat");
        post.put("comment", "Fresh from the gym");
        post.put("hexColor", "#E53935");
        post.put("createdAt", new Date());
        post.put("is_active", true);
        FirebaseFirestore.getInstance().collection("Feeds").document("post11").set(post);
        // Refresh reloads only the first page of five. The new post pushes the oldest of the
        // former five off it, so "Pool is open late tonight." is no longer listed.
        feed.onRefresh();
        TestStart.idle();
        assertEquals(Arrays.asList("Fresh from the gym", OWN_POST, PHOTO_POST, "Spin class at 7, bring water.",
                "Personal best on deadlift!"), rows());
    }

    @Test
    public void colourTextPostIsCreatedAndListed() throws Exception {
        NewFeedFragment editor = openEditor();
        View view = editor.requireView();
        ((TextView) view.findViewById(R.id.commentView)).setText("Colour post");
        // Order matters: the text is typed first, then the colour panel is opened and the blue
        // swatch chosen, and only then is the post sent.
        view.findViewById(R.id.btnColor).performClick();
        view.findViewById(R.id.blueColorView).performClick();
        view.findViewById(R.id.btnPost).performClick();
        TestStart.idle();
        // A colour text post has no media to upload, so it is active as soon as the editor
        // returns. A photo post is stored inactive until its upload job has run.
        assertTrue(finishEditor(editor).isActive);

        feed.onRefresh();
        TestStart.idle();
        FeedListAdapter.ViewHolder top = row(0);
        assertEquals("Colour post", top.feedTextView.getText().toString());
        // The row's text background must be a plain ColorDrawable with exactly the ARGB value
        // 0xFF1E88E5.
        assertEquals(0xFF1E88E5, ((ColorDrawable) top.feedTextView.getBackground()).getColor());
    }

    @Test
    public void photoPostIsPickedCroppedUploadedAndTurnsActive() throws Exception {
        NewFeedFragment editor = openEditor();
        View view = editor.requireView();
        ((TextView) view.findViewById(R.id.commentView)).setText("Photo post");
        view.findViewById(R.id.btnImage).performClick();
        // The gallery is answered with a 60×40 red PNG. A picked photo goes into the crop view
        // first, and crop_ok then moves it to the preview layer.
        pick(editor, "Gallery", picture());
        assertEquals(View.VISIBLE, view.findViewById(R.id.cropParent).getVisibility());
        view.findViewById(R.id.crop_ok).performClick();
        TestStart.idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.photoViewLayer).getVisibility());
        view.findViewById(R.id.btnPost).performClick();
        TestStart.idle();
        FeedItem item = finishEditor(editor);
        // Before the upload job runs, the stored post has is_active false.
        assertFalse((Boolean) stored(item.id).get("is_active"));

        runUpload(item);
        DocumentSnapshot doc = stored(item.id);
        assertTrue((Boolean) doc.get("is_active"));
        // image_url must be a URI whose path names a non-empty file, so the finished job has
        // written the cropped photo somewhere readable.
        assertTrue(new File(Uri.parse((String) doc.get("image_url")).getPath()).length() > 0);
        feed.onRefresh();
        TestStart.idle();
        FeedListAdapter.ViewHolder top = row(0);
        assertEquals("Photo post", top.tvComment.getText().toString());
        assertEquals(View.VISIBLE, top.feedImageView.getVisibility());
    }

    @Test
    public void videoPostIsUploadedWithItsThumbnailAndListed() throws Exception {
        NewFeedFragment editor = openEditor();
        View view = editor.requireView();
        ((TextView) view.findViewById(R.id.commentView)).setText("Video post");
        view.findViewById(R.id.btnVideo).performClick();
        // An eight-byte file is enough: its content is only compared by length after the upload.
        File video = new File(main.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        pick(editor, "Gallery", video);
        // Unlike a photo, a picked video skips the crop view and goes straight to the preview
        // layer.
        assertEquals(View.VISIBLE, view.findViewById(R.id.photoViewLayer).getVisibility());
        view.findViewById(R.id.btnPost).performClick();
        TestStart.idle();
        FeedItem item = finishEditor(editor);

        runUpload(item);
        DocumentSnapshot doc = stored(item.id);
        assertTrue((Boolean) doc.get("is_active"));
        // The stored video is exactly eight bytes, the size of the file that was picked, so it was
        // uploaded unchanged.
        assertEquals(8, new File(Uri.parse((String) doc.get("video_url")).getPath()).length());
        // A video post also stores a thumbnail image under image_url.
        assertTrue(new File(Uri.parse((String) doc.get("image_url")).getPath()).length() > 0);
        feed.onRefresh();
        TestStart.idle();
        FeedListAdapter.ViewHolder top = row(0);
        assertEquals("Video post", top.tvComment.getText().toString());
        assertEquals(View.VISIBLE, top.feedVideoView.getVisibility());
        // Off the centre of the list, where it waits for a tap, the post shows its play icon.
        ((FeedListAdapter) list().getAdapter()).setCenterIndex(1);
        assertEquals(View.VISIBLE, row(0).btnPlayVideo.getVisibility());

        // Bound again, for a landscape video after a portrait one, a row (and the feed cell view)
        // stretches the video on one axis only.
        FeedListCellView cell = new FeedListCellView(main);
        cell.displayFeedItem(item, null);
        VideoView[] players = {top.feedVideoView, cell.findViewById(R.id.feedVideoView)};
        for (VideoView player : players) {
            // Both players get a 100×100 layout and are first prepared as portrait, 720×1280.
            player.layout(0, 0, 100, 100);
            prepared(player, 720, 1280);
        }
        // Both are rebound to the same item, then prepared again as landscape, 1280×720.
        list().getAdapter().bindViewHolder(top, 0);
        cell.displayFeedItem(item, null);
        for (VideoView player : players) {
            prepared(player, 1280, 720);
            // Only scaleY is checked: after the landscape prepare it must be exactly 1 (delta 0),
            // whatever the portrait prepare set.
            assertEquals(1f, player.getScaleY(), 0);
        }
    }

    @Test
    public void reboundRowShowsOnlyItsOwnPostsAvatars() throws Exception {
        List<String> rows = rows();
        // Row positions of the member's own post and the photo post within the first page.
        int own = rows.indexOf(OWN_POST), photo = rows.indexOf(PHOTO_POST);
        Map<String, Object> comment = new HashMap<>();
        comment.put("uid", "guest_lea");
        comment.put("userName", "Lea Babic");
        comment.put("comment", "Me too");
        comment.put("createdAt", new Date());
        // The merge adds a lastComment to post09 and keeps the post's other fields, so the
        // member's own post gets a commenter too.
        FirebaseFirestore.getInstance().collection("Feeds").document("post09")
                .set(Collections.singletonMap("lastComment", comment), SetOptions.merge());
        // The refresh makes the rows carry the new comment.
        feed.onRefresh();
        TestStart.idle();
        // Avatars as files; the photo post's author and commenter are loaded first.
        File avatars = new File(main.getCacheDir(), "avatars");
        avatars.mkdirs();
        // The trailing slash lets each avatar URL be the base plus uid plus ".jpg".
        UserPreferences.getInstance().setBaseImageUrl(Uri.fromFile(avatars) + "/");
        TestStart.jpeg(new File(avatars, "coach_marko.jpg"));
        TestStart.jpeg(new File(avatars, "guest_ivana.jpg"));
        // Binding the photo post's row starts its two avatar loads, and avatarsLoaded waits until
        // they have answered.
        FeedListAdapter.ViewHolder row = row(photo);
        avatarsLoaded("coach_marko", "guest_ivana");

        // Bound to another post and back before that post's avatars have loaded: the row to the
        // member's own post, the feed cell view to a newcomer's.
        FeedItem newcomer = FeedItem.getFeed(stored("post09")), photoPost = FeedItem.getFeed(stored("post08"));
        newcomer.uid = "guest_pia";
        newcomer.lastComment.uid = "guest_tom";
        // These avatar files exist only from here on, so their loads start with the rebinds below
        // and finish after the photo post's loads, which were already answered.
        for (String uid : new String[]{TestStart.memberUid(), "guest_lea", "guest_pia", "guest_tom"}) {
            TestStart.jpeg(new File(avatars, uid + ".jpg"));
        }
        // Each view is bound away and straight back, so the late answers for the other post arrive
        // after the view already shows the photo post again.
        list().getAdapter().bindViewHolder(row, own);
        list().getAdapter().bindViewHolder(row, photo);
        FeedListCellView cell = new FeedListCellView(main);
        cell.displayFeedItem(newcomer, null);
        cell.displayFeedItem(photoPost, null);
        // Loads go in this order, so entries 0 and 1 are the photo post's author and commenter;
        // these loads join or reuse the earlier ones.
        List<Bitmap> loaded = avatarsLoaded("coach_marko", "guest_ivana", TestStart.memberUid(), "guest_lea", "guest_pia", "guest_tom");
        Bitmap author = loaded.get(0), commenter = loaded.get(1);
        // assertSame demands the very same Bitmap objects. Every view must end on the photo post's
        // avatars and not on a late answer for the post it was briefly bound to.
        assertSame(author, avatar(row.ivUser));
        assertSame(commenter, avatar(row.ivCommentUser));
        assertSame(author, avatar(cell.findViewById(R.id.userRoundImageView)));
        assertSame(commenter, avatar(cell.findViewById(R.id.ivCommentUser)));
    }

    @Test
    public void detailsScreenLeftWithWorkPendingDoesNotCrash() throws Exception {
        // Uncaught exceptions from any thread during the test are collected instead of ending the
        // process. The earlier handler is put back in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Left within a second of a like, while a sent comment saves and the comments reload.
            ActivityController<FeedDetailsActivity> details = Robolectric.buildActivity(FeedDetailsActivity.class,
                    new Intent().putExtra(FeedDetailsActivity.FEED, FeedItem.getFeed(stored("post08")))).setup();
            View view = shown(details.get(), FeedDetailsFragment.class).requireView();
            view.findViewById(R.id.fistButtonView).performClick();
            ((TextView) view.findViewById(R.id.etComment)).setText("On my way");
            view.findViewById(R.id.btnSend).performClick();
            // A pause and resume cycle while the like and the comment are still pending.
            details.pause().resume().postResume();
            // The sleep gives background threads time to run before the screen is destroyed.
            Thread.sleep(300);
            details.pause().stop().destroy();
            // Left before the post it was opened for has arrived.
            Robolectric.buildActivity(FeedDetailsActivity.class, new Intent().putExtra(FeedDetailsActivity.FEED_ID, "post08"))
                    .create().start().stop().destroy();
            // Work still pending after both screens are destroyed gets a second to run, then the
            // main looper runs. Any exception it throws ends up in crashes.
            Thread.sleep(1000);
            TestStart.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list prints any collected exceptions when the test fails.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        NewFeedFragment editor = openEditor();
        editor.requireView().findViewById(R.id.btnPost).performClick();
        TestStart.idle();
        assertEquals("You must input contents to post a new feed", ShadowToast.getTextOfLatestToast());
        // The editor activity must not be finishing, so the member stays on it after the refusal.
        assertFalse(editor.requireActivity().isFinishing());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndStayAfterReload() throws Exception {
        int position = rows().indexOf(PHOTO_POST);
        FeedListAdapter.ViewHolder row = row(position);
        // The seeded photo post has 2 likes. A like shows 3 at once, before any idle, and after a
        // refresh the stored count still reads 3. Unliking gives 2, which also survives a refresh.
        row.fistButtonView.performClick();
        assertEquals("3", row.fistCountTextView.getText().toString());
        feed.onRefresh();
        TestStart.idle();
        // The row is bound again because the refresh replaced the list's items.
        row = row(position);
        assertEquals("3", row.fistCountTextView.getText().toString());
        row.fistButtonView.performClick();
        assertEquals("2", row.fistCountTextView.getText().toString());
        feed.onRefresh();
        TestStart.idle();
        assertEquals("2", row(position).fistCountTextView.getText().toString());
    }

    @Test
    public void memberEditsThenDeletesOwnPost() throws Exception {
        // The own post's menu offers Edit. Picking it opens the editor filled with the post's
        // text.
        action(row(rows().indexOf(OWN_POST)).btnMore, R.string.edit_post);
        NewFeedFragment editor = shown(TestStart.next(main), NewFeedFragment.class);
        TextView comment = editor.requireView().findViewById(R.id.commentView);
        assertEquals(OWN_POST, comment.getText().toString());
        comment.setText("First month at the club!");
        editor.requireView().findViewById(R.id.btnPost).performClick();
        TestStart.idle();
        finishEditor(editor);
        feed.onRefresh();
        TestStart.idle();
        // The edited post keeps first place, now with its new text.
        assertEquals("First month at the club!", rows().get(0));

        // Deleting the first row makes the photo post first, and removes post09 from Firestore.
        action(row(0).btnMore, R.string.delete_post);
        assertEquals(PHOTO_POST, rows().get(0));
        assertFalse(stored("post09").exists());
    }

    @Test
    public void savedPostIsListedOpenedByIdAndDeletedAfterConfirmation() throws Exception {
        // Saving is confirmed only by the toast. The saved list below is the real check.
        action(row(rows().indexOf(PHOTO_POST)).btnMore, R.string.save_post);
        assertEquals("Saved a post successfully", ShadowToast.getTextOfLatestToast());
        feed.requireView().findViewById(R.id.bookmarkButtonView).performClick();
        Activity savedScreen = TestStart.next(main);
        SavedFeedFragment saved = shown(savedScreen, SavedFeedFragment.class);
        RecyclerView list = saved.requireView().findViewById(R.id.feedListView);
        // Only the post saved just now is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        FeedSavedItemsAdapter.ViewHolder row = (FeedSavedItemsAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(PHOTO_POST, row.titleTextView.getText().toString());

        // Tapping the saved card opens the details screen by the post's id.
        row.cardView.performClick();
        FeedDetailsFragment details = shown(TestStart.next(savedScreen), FeedDetailsFragment.class);
        ListView detailsList = details.requireView().findViewById(R.id.detailsListView);
        assertEquals(PHOTO_POST, ((TextView) detailsList.findViewById(R.id.commentView)).getText().toString());

        // The dot view opens a confirmation dialog, and its positive button deletes the saved
        // entry.
        row.dotView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStart.idle();
        // After the delete the list is empty, the empty-state text shows and the SavedFeeds
        // collection has no documents.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, saved.requireView().findViewById(R.id.noFeedItemTextView).getVisibility());
        assertFalse(FirebaseFirestore.getInstance().collection("SavedFeeds").get().getResult().iterator().hasNext());
        // Stopping the details screen here keeps its timed refresh from running into later tests.
        leave(details);
    }

    @Test
    public void detailsListCommentsNewestFirstAndSendAComment() throws Exception {
        FeedListAdapter.ViewHolder row = row(rows().indexOf(PHOTO_POST));
        // In the list, the photo post's row shows "See more comments", so the seeded post has
        // comments.
        assertEquals(View.VISIBLE, row.seeMoreBtn.getVisibility());
        row.parentView.performClick();
        FeedDetailsFragment details = shown(TestStart.next(main), FeedDetailsFragment.class);
        View view = details.requireView();
        ListView list = view.findViewById(R.id.detailsListView);
        // The post's header shows neither the list's play icon nor its "See more comments".
        assertEquals(View.GONE, list.findViewById(R.id.btnPlayVideo).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.seeMoreBtn).getVisibility());
        // The three seeded comments are listed newest first.
        assertEquals(Arrays.asList("See you there!", "Looks great!", "Open from Monday."), comments(list));

        ((TextView) view.findViewById(R.id.etComment)).setText("On my way");
        view.findViewById(R.id.btnSend).performClick();
        TestStart.idle();
        // The sent comment is listed on top. The count shown in the header and the stored
        // num_comment both go from 3 to 4.
        assertEquals(Arrays.asList("On my way", "See you there!", "Looks great!", "Open from Monday."), comments(list));
        assertEquals("4", ((TextView) list.findViewById(R.id.commentCountTextView)).getText().toString());
        // Firestore gives whole numbers back as Long, so the expected value is 4L.
        assertEquals(4L, stored("post08").get("num_comment"));
        leave(details);
    }

    @Test
    public void shareOffersThePostPhotoToAChooser() throws Exception {
        // The Share menu item starts a chooser that wraps an ACTION_SEND of an image.
        action(row(rows().indexOf(PHOTO_POST)).btnMore, R.string.share_post);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read through the app's FileProvider, as the receiving app does. The stream is left open:
        // closing a ParcelFileDescriptor under Robolectric on Java 17 needs java.io opened to it.
        InputStream shared = main.getContentResolver().openInputStream(stream);
        // The shared stream must hold the same bytes as the post's photo on the test server, so
        // the image is shared unchanged.
        try (InputStream posted = new URL(TestStart.server().baseUrl() + "images/club_center.png").openStream()) {
            assertArrayEquals(posted.readAllBytes(), shared.readAllBytes());
        }
    }

    /**
     * Returns null if no fragment has this tag. It relies on each screen adding its fragment under
     * the class's full name.
     */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        return type.cast(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** Leaves the details screen, which stops its five-second comment refresh. */
    private static void leave(FeedDetailsFragment details) {
        // onPause is called directly, outside any activity controller, so the lifecycle state is
        // otherwise left as it was.
        new Instrumentation().callActivityOnPause(details.requireActivity());
    }

    private RecyclerView list() {
        return feed.requireView().findViewById(R.id.feedListView);
    }

    /** Binds the feed row at position as the list does. */
    private FeedListAdapter.ViewHolder row(int position) {
        RecyclerView list = list();
        // A new holder of view type 0 is created on each call. The checks see only what binding
        // sets, never the RecyclerView's own recycled children.
        FeedListAdapter.ViewHolder holder = (FeedListAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Each row's post text: the coloured text, or the caption of a photo or video. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        // Every row the adapter holds is bound, so the result follows the loaded item count, not
        // what is on screen.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            FeedListAdapter.ViewHolder row = row(i);
            // A colour text post shows feedTextView. Any other post leaves it hidden, and its
            // caption is in tvComment.
            texts.add((row.feedTextView.getVisibility() == View.VISIBLE ? row.feedTextView : row.tvComment).getText().toString());
        }
        return texts;
    }

    private static List<String> comments(ListView list) {
        // The details ListView has the post as a header, so it wraps its adapter. The wrapped
        // adapter holds only the comments, so index 0 is the first comment.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell for each comment.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.cell_comment_tv_desc)).getText().toString());
        }
        return texts;
    }

    /** Taps a row's menu button and picks the action with the given label. */
    private void action(View menuButton, int label) throws Exception {
        menuButton.performClick();
        choose(main.getString(label));
    }

    private static void choose(String label) throws Exception {
        // The label must match a dialog item's text exactly; its index in the item list is the one
        // clicked.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(label));
        TestStart.idle();
    }

    private NewFeedFragment openEditor() throws Exception {
        // The add button opens the editor in a new activity, which is taken from those started by
        // the main activity.
        feed.requireView().findViewById(R.id.addButtonView).performClick();
        return shown(TestStart.next(main), NewFeedFragment.class);
    }

    /** Hands the editor's result back to the feed screen, as the system does when it finishes. */
    private FeedItem finishEditor(NewFeedFragment editor) throws Exception {
        Activity activity = editor.requireActivity();
        // The editor must already be finishing with RESULT_OK before its result is delivered to
        // the main activity, under the intent that started the editor.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        shadowOf(main).receiveResult(activity.getIntent(), Activity.RESULT_OK, result);
        TestStart.idle();
        // The created or edited post comes back as the "result" extra.
        return result.getParcelableExtra("result");
    }

    /** Picks the camera or gallery source in the editor's dialog and answers the picker with file. */
    private static void pick(NewFeedFragment editor, String source, File file) throws Exception {
        choose(source);
        Activity activity = editor.requireActivity();
        // Takes the picker request the editor started for a result, and answers it with the file's
        // URI as data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestStart.idle();
    }

    private File picture() throws Exception {
        // A 60×40 solid red bitmap is saved as PNG. PNG is lossless, so the quality argument has
        // no effect.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Does the job scheduler's part: runs the upload job the editor queued for the post on a worker
     * thread, as JobIntentService does, with the main looper running until the job returns; nothing
     * runs after that, so callers see what the finished job left.
     */
    private void runUpload(FeedItem item) throws Exception {
        Intent work = new Intent(main, FeedMediaPostService.class).putExtra(FeedMediaPostService.POST_ITEM_BUNDLE, item);
        // The service is only created, not started. Its protected work method is called by
        // reflection with the same intent the editor would queue.
        FeedMediaPostService service = Robolectric.buildService(FeedMediaPostService.class, work).create().get();
        Method onHandleWork = FeedMediaPostService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Thread job = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        job.start();
        // Each pass runs the main looper's queue, then waits up to 20 ms for the job. Work the job
        // posts to the main thread and waits on can therefore finish without a deadlock.
        while (job.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            job.join(20);
        }
    }

    /** Tells the player that its video, of the given size, is prepared. */
    private static void prepared(VideoView video, int width, int height) {
        // The anonymous MediaPlayer reports only the given width and height; all its other methods
        // are MediaPlayer's own.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        });
    }

    /**
     * Loads these users' avatars as the screens do, which joins a load still under way or takes
     * its result, and runs the main looper until all have answered and the screens' own answers
     * have run too; returns the avatars.
     */
    private List<Bitmap> avatarsLoaded(String... uids) throws Exception {
        Bitmap[] avatars = new Bitmap[uids.length];
        // The one-element array lets the listeners, which can only capture effectively final
        // locals, count the answers.
        int[] answered = {0};
        for (int i = 0; i < uids.length; i++) {
            int index = i;
            ImageUtils.loadImage(main, UserPreferences.getInstance().getBaseImageUrl() + uids[i] + ".jpg",
                    new CompletedLoadListener<Bitmap, Boolean>() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap) {
                            avatars[index] = bitmap;
                            answered[0]++;
                        }

                        @Override
                        public void onLoadFailed(Boolean failed) {
                            answered[0]++;
                        }
                    });
        }
        TestStart.idle();
        // The main looper runs up to 50 more times, stopping early once every load has answered.
        // Loads that failed or never answered leave null in their slot.
        for (int i = 0; i < 50 && answered[0] < uids.length; i++) {
            TestStart.idle();
        }
        return Arrays.asList(avatars);
    }

    private static Bitmap avatar(ImageView view) {
        // Assumes the image view holds a BitmapDrawable, as it does once an avatar load has
        // succeeded.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static DocumentSnapshot stored(String feedId) {
        // getResult is read without waiting, so this only works when the read task has already
        // completed by the time get() returns, as these tests expect.
        return FirebaseFirestore.getInstance().collection("Feeds").document(feedId).get().getResult();
    }
}
