/*
 * Robolectric tests of a community image topic, run against a local server whose CommunityHandler
 * holds the topic's posts and records uploads and new posts. topic() opens topic p109 through
 * CommunityTest's link helper, then waits until the topic's detail is requested and its all-posts
 * tab has rows. tab() picks the tab fragment of a type now shown under the topic's nested fragment
 * managers, and ids() reads a list fragment's adapter as post ids. The tests compare those ids
 * with topicPosts(), the server's own list, and publish() posts a picture through the menu,
 * gallery pick and form.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import com.galvinex.account.LoginDialogActivity;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.feedback.FeedbackTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import galvinex.com.mplus.news.community.images.AllImagePostsFragment;
import galvinex.com.mplus.news.community.images.MyImagePostsFragment;
import galvinex.com.mplus.news.community.images.PostDetailFragment;
import galvinex.com.mplus.news.community.images.SpannedGridLayoutManager;
import galvinex.com.news.R;
import galvinex.com.news.detail.impl.community.ImagePostsListFragment;
import galvinex.com.news.detail.impl.community.ImagesPostsFragment;
import galvinex.com.news.detail.impl.publish.PublishPostFragment;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.common.fragment.BaseListFragment;
import java.util.ArrayList;
import java.util.List;
import localserver.CommunityHandler;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import unnamed.LoginConstants;

/** Image topics: a topic's image posts (all, mine), a post's page; publishing a picture to the topic. */
@RunWith(RobolectricTestRunner.class)
public class CommunityImageTest {
    /**
     * One server is shared by the class, so posts published in one test stay listed in the next.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The topic p109 ("Show your mosque") opened from its share link, as a feed row or link opens it. */
    private static ImagesPostsFragment topic() throws Exception {
        ImagesPostsFragment topic = (ImagesPostsFragment) CommunityTest.openLink("p109", 1, 10);
        // The wait runs until the topic's detail is requested and its all-posts tab shows at least
        // one post.
        Host.waitUntil(() -> !server.received("content/post/p109").isEmpty());
        Host.waitUntil(() -> !ids(tab(topic, AllImagePostsFragment.class)).isEmpty());
        return topic;
    }

    /** The topic's tab of the given type as it shows now (the topic binds its tabs again once its detail is loaded); null before. */
    private static <T extends Fragment> T tab(ImagesPostsFragment topic, Class<T> type) {
        // The walk goes two manager levels down, from content fragments to their tabs. A tab
        // without a view or being removed is skipped, because the topic binds its tabs again once
        // its detail loads. The last match found is the one returned.
        T shown = null;
        for (Fragment content : topic.getChildFragmentManager().getFragments()) {
            for (Fragment f : content.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && !f.isRemoving()) shown = type.cast(f);
            }
        }
        return shown;
    }

    /** The ids of the posts the server holds for the topic, newest first: the data file's i301 and i302, and any published since. */
    private static List<String> topicPosts() {
        List<String> out = new ArrayList<>();
        for (JsonObject p : server.handler(CommunityHandler.class).posts()) {
            // The comparison is with a JsonPrimitive, so a post with no topicId simply does not
            // match and nothing throws.
            if (new JsonPrimitive("p109").equals(p.get("topicId"))) out.add(p.get("id").getAsString());
        }
        return out;
    }

    private static List<String> ids(BaseListFragment<?, ?> list) {
        List<String> out = new ArrayList<>();
        // The list is empty until the fragment, its adapter and its data all exist, so waits can
        // poll before the tab is ready.
        if (list == null || list.adapter == null || list.adapter.getData() == null) return out;
        for (Object item : list.adapter.getData()) out.add(((NewsItem) item).getNewsId());
        return out;
    }

    @Test
    public void aTopicListsItsImagePostsAndARowOpensThePostsPage() throws Exception {
        HomepageActivity home = Host.home();
        // The signed-in user's id appears in the path of the request for that user's posts.
        String userId = AccountTest.signIn(home, Host.meTab(home), "g-nur", "Nur").id;
        ImagesPostsFragment topic = topic();
        List<String> topicPosts = topicPosts();
        assertTrue(topicPosts.containsAll(List.of("i301", "i302")));
        Host.waitUntil(() -> ids(tab(topic, AllImagePostsFragment.class)).equals(topicPosts));
        // The wait also requires the mine tab's data to be set, even if empty. Otherwise the empty
        // check at 669 could pass before anything loaded.
        Host.waitUntil(() -> !server.received("content/post/topic/p109/" + userId).isEmpty()
                && tab(topic, MyImagePostsFragment.class).adapter.getData() != null);
        assertTrue(ids(tab(topic, MyImagePostsFragment.class)).isEmpty()); // Nur has posted nothing to it
        int tabHeaders = 0; // the title bar holds the tabs of the content shown, not of each content bound before
        ViewGroup titleBar = ((BaseTerminalActivity) topic.getActivity()).getTitleBarContainer();
        // Only RadioGroup children count as tab headers.
        for (int i = 0; i < titleBar.getChildCount(); i++) if (titleBar.getChildAt(i) instanceof RadioGroup) tabHeaders++;
        assertEquals(1, tabHeaders);

        AllImagePostsFragment all = tab(topic, AllImagePostsFragment.class);
        Host.layOut(all.recyclerView);
        // Row 1, the topic's second post, is tapped.
        Host.tapRow(all.recyclerView, 1);
        NewsDetailActivity page = Host.open(Host.nextScreen(topic.getActivity()));
        assertTrue(Host.shownFragment(page) instanceof ImagePostsListFragment);
        PostDetailFragment detail = (PostDetailFragment) Host.shownFragment(page).getChildFragmentManager()
                .findFragmentById(R.id.fragment_place_holder);
        // The expected order puts the tapped post first, then the rest in server order. For
        // example, [A, B, C] with index 1 tapped becomes [B, A, C].
        String tapped = topicPosts.remove(1);
        topicPosts.add(0, tapped);
        Host.waitUntil(() -> ids(detail).equals(topicPosts)); // the post tapped, then the topic's others
        // The post page must ask the server for the tapped post within the topic exactly once.
        assertEquals(1, server.received("content/post/" + tapped + "/topic/p109").size());
    }

    @Test
    public void aPicturePublishedToTheTopicIsUploadedPostedAndListedAsMine() throws Exception {
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-umar", "Umar");
        ImagesPostsFragment topic = topic();
        FragmentActivity screen = topic.getActivity();

        CommunityHandler community = server.handler(CommunityHandler.class);
        // The count is taken first because posts from earlier tests stay on the shared server.
        int held = community.posts().size();
        NewsDetailActivity publish = publish(screen, "The mosque in our street");
        Host.waitUntil(() -> community.posts().size() == held + 1);
        // The server lists newest first, so the new post is at index 0.
        JsonObject sent = community.posts().get(0);
        assertEquals("The mosque in our street", sent.get("brief").getAsString());
        assertEquals("p109", sent.get("topicId").getAsString());
        assertEquals(11, sent.get("subType").getAsInt());
        assertEquals("Umar", sent.get("ugc").getAsString());
        // The expected image address is built from the upload count. After three uploads, for
        // example, it ends in file/upload/3.jpeg.
        int uploaded = community.uploads().size();
        assertEquals("image/jpeg", community.uploads().get(uploaded - 1).type);
        assertEquals(server.url() + "file/upload/" + uploaded + ".jpeg",
                sent.getAsJsonArray("mediaList").get(0).getAsJsonObject().get("url").getAsString());
        // The publish screen closes once the post is sent.
        Host.waitUntil(publish::isFinishing);
        String id = sent.get("id").getAsString();
        Host.waitUntil(() -> ids(tab(topic, MyImagePostsFragment.class)).equals(List.of(id))); // the lists reload with it
        Host.waitUntil(() -> ids(tab(topic, AllImagePostsFragment.class)).equals(topicPosts())); // it first, each once
    }

    /** The grid of a topic's pictures (the all-posts tab's) lays out a topic that has one picture. */
    @Test
    public void theTopicsGridLaysOutASinglePicture() {
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication());
        // Each item gets a SpanSize(2, 2) from the lambda, and the adapter has one item bound to a
        // bare View.
        grid.setLayoutManager(new SpannedGridLayoutManager(i -> new SpannedGridLayoutManager.SpanSize(2, 2), 3, 1.0f));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        Host.layOut(grid);
        // The test passes only if layout places exactly one child.
        assertEquals(1, grid.getChildCount());
    }

    /** On the topic's screen: the menu's publish item, a picture from the gallery, the text, then the form's Post item. */
    private static NewsDetailActivity publish(FragmentActivity screen, String text) throws Exception {
        FeedbackTest.installGallery();
        // The topic screen's options menu must offer the publish item before it is clicked.
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(R.id.action_publish));
        shadowOf(screen).clickMenuItem(R.id.action_publish);
        // The gallery pick is answered in place with the test picture's file Uri, as if it came
        // back from a gallery app.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(FeedbackTest.picture())));
        NewsDetailActivity publish = Host.open(Host.nextActivity(screen, NewsDetailActivity.class));
        PublishPostFragment form = (PublishPostFragment) Host.shownFragment(publish);
        // The wait lasts until the form shows the chosen picture, so the post is sent with it.
        Host.waitUntil(() -> ((ImageView) form.getView().findViewById(R.id.add_post_photo)).getDrawable() != null);
        ((EditText) form.getView().findViewById(R.id.add_post_input)).setText(text);
        shadowOf(publish).clickMenuItem(R.id.action_post);
        // The publish screen is returned without waiting. Callers wait on the server for the
        // upload or the post.
        return publish;
    }

    @Test
    public void signedOutThePictureUploadsThenSigningInPostsItWithoutASecondUpload() throws Exception {
        HomepageActivity home = Host.home();
        ImagesPostsFragment topic = topic();
        CommunityHandler community = server.handler(CommunityHandler.class);
        // Both counts are taken first, because the shared server holds posts and uploads from
        // earlier tests.
        int held = community.posts().size();
        int uploaded = community.uploads().size();
        NewsDetailActivity publish = publish(topic.getActivity(), "Our surau");
        // The picture is uploaded while signed out, before any sign-in.
        Host.waitUntil(() -> community.uploads().size() == uploaded + 1);
        Intent login = Host.nextActivity(publish, LoginDialogActivity.class);
        // The sign-in screen is opened with the create-post origin in its "from" extra.
        assertEquals(LoginConstants.LAUNCHER.getCreatePost(), login.getIntExtra("from", 0));
        assertEquals(held, community.posts().size()); // nothing posted while signed out

        // Signing in sends the held post under the new user's name.
        Host.signInWithGoogle(Host.open(login), "g-zainab", "Zainab");
        Host.waitUntil(() -> community.posts().size() == held + 1);
        assertEquals("Our surau", community.posts().get(0).get("brief").getAsString());
        assertEquals("Zainab", community.posts().get(0).get("ugc").getAsString());
        assertEquals(uploaded + 1, community.uploads().size()); // the uploaded picture's address is reused
        Host.waitUntil(publish::isFinishing);
    }
}
