/*
 * Robolectric tests for the review centre: its three tabs, writing a first review and a follow-up
 * review with pictures, the photo picker, and empty or failed loads. Orders are placed in the
 * shared server `State` with `deliver`. Activities are opened from the intents that their
 * predecessors started, which are taken from the shadows with `next` and built with `open`. A fake
 * `MediaStore` provider, `Media`, holds picture paths that `pictures` writes and the camera flow
 * inserts. `mediaStore` records the sizes of the order and review lists, and `tearDown` trims both
 * lists back to those sizes.
 */
package com.beldabex.zukelai;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.beldabex.zukelai.activity.*;
import com.beldabex.zukelai.base.ZKLBaseViewPagerFragment;
import com.beldabex.zukelai.bean.EvaluateCentreBean;
import com.beldabex.zukelai.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 评价中心、发表与追加评价（带图）、选图、空选项卡 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateJobsTest {

    @Rule
    public final TestRule mCloseActivities = TestSupport.closeActivities();
    private static final int[] TABS = {R.id.tab_first, R.id.tab_second, R.id.tab_third};
    /**
     * The shared server state, which is mutated under its own monitor throughout these tests.
     */
    private final State mState = TestSupport.server().state();
    /**
     * Registered again for each test, so every test starts with an empty picture list.
     */
    private Media mMedia;
    /**
     * Sizes of `mState.orders` and `mState.reviews` before the test; anything added after these
     * positions is deleted in `tearDown`.
     */
    private int mOrders, mReviews;

    /** 媒体库：插入或扫描（拍照）的图片，新的在前 */
    public static class Media extends ContentProvider {
        /**
         * Paths in insertion order. The content id of the path at index i is i + 1.
         */
        final List<String> mPaths = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        /**
         * The returned id equals the new list size, so the first insert gets id 1. The camera test
         * subtracts 1 from the id to find the path again.
         */
        public Uri insert(Uri uri, ContentValues values) {
            mPaths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, mPaths.size());
        }

        /**
         * Inserts `path` as a new image row and returns its content uri under
         * `Intent.EXTRA_STREAM`.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(path)));
            return out;
        }

        /**
         * Ignores selection, arguments and sort order. Each row holds only the path, and the
         * newest insert comes first.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = mPaths.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{mPaths.get(i)});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        // Registers `Media` under the `MediaStore` authority, so image inserts and queries through
        // the content resolver reach it.
        mMedia = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        mOrders = mState.orders.size();
        mReviews = mState.reviews.size();
    }

    /** 去掉本测试交付的订单和写的评价 */
    @After
    public void tearDown() {
        synchronized (mState) {
            // Clears only the elements appended during the test, leaving the seeded orders and
            // reviews as they were.
            mState.orders.subList(mOrders, mState.orders.size()).clear();
            mState.reviews.subList(mReviews, mState.reviews.size()).clear();
        }
    }

    /** J30：“我的”页点“未评价”：新交付的订单、订单详情、去评价；完成页的评价 */
    @Test
    public void deliveredOrderShowsInToReviewTab() {
        TestSupport.login();
        State.Order order = deliver("1001", 53);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.unevaluate).performClick();
        EvaluateCentreActivity centre = open(main, EvaluateCentreActivity.class).get();
        // Waits for at least two rows on the to-review tab: the newly delivered order and at least
        // one other.
        View row = showTab(centre, 0, 2).getView(0, null, null);
        assertEquals("待评价 共计1件商品 ￥129.00", text(row, R.id.order_status) + " " + text(row, R.id.item_count) + " " + text(row, R.id.count_paid));
        ((AdapterView<?>) row.findViewById(R.id.lv_for_lv)).performItemClick(null, 0, 0);
        Intent web = next(centre, WebViewActivity.class);
        // The detail URL must begin with the order's `orderSn` followed by '&', so further query
        // parameters may follow.
        assertTrue(web.getIntExtra("model", 0) == 9 && web.getStringExtra("url").startsWith("http://m.store.example/center/OrderDetails.html?sn=" + order.orderSn + "&"));
        status(row);
        // The review screen receives the order id as a string extra.
        assertEquals(String.valueOf(order.id), next(centre, PostCommentActivity.class).getStringExtra("id"));

        // Seeded order 9003 must appear exactly once on the third tab. Clicking its status opens
        // the product list for that order.
        status(orderRow(showTab(centre, 2, 1), 9003));
        EvalyateCentreProductListActivity list = open(centre, EvalyateCentreProductListActivity.class).get();
        View done = products(list, 1).getView(0, null, null);
        assertEquals("伞车很轻，一只手就能收，出门旅行很方便。", text(done, R.id.evaluate_content));
        assertEquals(2, ((AdapterView<?>) done.findViewById(R.id.evaluate_infor)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) done.findViewById(R.id.evaluate_img)).getAdapter().getCount());
    }

    /** J31：两件商品的订单进商品列表，第二件带两张相册图评价；它移到追加评价页 */
    @Test
    public void reviewWithTwoPicturesUploadsThemAndMovesItem() throws Exception {
        TestSupport.login();
        // Three pictures in the media store, of which the picker test ticks two.
        pictures(3);
        State.Order order = deliver("1001", 55, 56);
        ActivityController<EvaluateCentreActivity> centre = centre();
        View row = showTab(centre.get(), 0, 1).getView(0, null, null);
        assertEquals("共计2件商品", text(row, R.id.item_count));
        status(row);
        EvalyateCentreProductListActivity list = open(centre.get(), EvalyateCentreProductListActivity.class).get();
        // The second product of the two-item order is the one this test reviews.
        View second = products(list, 2).getView(1, null, null);
        assertEquals("双边电动吸奶器 待评价", text(second, R.id.productname) + " " + text(second, R.id.order_status));
        status(second);
        ActivityController<PostCommentActivity> post = open(list, PostCommentActivity.class);
        loaded();
        ((RatingBar) post.get().findViewById(R.id.rating_bar)).setRating(4);
        write(post.get(), "吸奶器很安静。");
        // The text has seven characters and the counter must read 293, which is 300 minus the
        // length.
        assertEquals("293", text(post.get(), R.id.writing_evaluation_number));
        PhotoWallActivity wall = photoWall(post.get());
        // Positions 1 and 2 are ticked, because position 0 of the picker grid is the camera cell,
        // which the camera test opens.
        tick(wall, 1);
        tick(wall, 2);
        wall.findViewById(R.id.complete).performClick();
        post.newIntent(next(wall, PostCommentActivity.class));
        // Three grid cells after two pictures were chosen; the last cell is the one `photoWall`
        // clicks to add more.
        assertEquals(3, grid(post.get()).getAdapter().getCount());
        Intent back = submit(post.get());

        // The review is found by the order item's id, so it belongs to the second item only.
        State.Review review = mState.itemReview(order.items.get(1).id);
        assertEquals("4 吸奶器很安静。", review.starLevel + " " + review.content);
        String[] urls = review.img.split(";");
        assertEquals(2, urls.length);
        // The stored file is found by the last path segment of the URL.
        byte[] stored = mState.upload(urls[1].substring(urls[1].lastIndexOf('/') + 1));
        // Swapping "thumb" for "source" in the URL must serve the exact bytes that were uploaded.
        assertArrayEquals(stored, new URL(urls[1].replace("thumb", "source")).openStream().readAllBytes());
        // The first item must still be unreviewed (0), and the second must be marked reviewed once
        // (1).
        assertEquals(0, order.items.get(0).evalType);
        assertEquals(1, order.items.get(1).evalType);

        centre.newIntent(back);
        // The same order still lists one item on the to-review tab, while its reviewed item shows
        // on the follow-up tab.
        rowShows(centre.get(), 0, order.id, R.id.item_count, "共计1件商品");
        rowShows(centre.get(), 1, order.id, R.id.order_status, "追加评价");
    }

    /** J32：追加评价页显示原评价，追评一张图；移到完成页，两条都在商品的评价里 */
    @Test
    public void followUpMovesItemToDoneAndShowsInProductReviews() throws Exception {
        TestSupport.login();
        pictures(1);
        State.Order order = deliver("1001", 59);
        ActivityController<EvaluateCentreActivity> centre = centre();
        status(showTab(centre.get(), 0, 1).getView(0, null, null));
        PostCommentActivity post = open(centre.get(), PostCommentActivity.class).get();
        loaded();
        ((RatingBar) post.findViewById(R.id.rating_bar)).setRating(5);
        write(post, "故事很多。");
        centre.newIntent(submit(post));

        status(rowShows(centre.get(), 1, order.id, R.id.order_status, "追加评价"));
        ActivityController<AdditionalCommentsActivity> add = open(centre.get(), AdditionalCommentsActivity.class);
        Activity a = add.get();
        loaded();
        assertEquals("故事很多。", text(a, R.id.content));
        State.Review review = mState.itemReview(order.items.get(0).id);
        // The follow-up screen shows the first review's rating as a float (5.0), its creation
        // time, and the member's name.
        assertEquals("5.0 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(review.createDate) + " 小明妈妈",
                ((RatingBar) a.findViewById(R.id.rating_bar)).getRating() + " " + text(a, R.id.evaluate_create_date) + " " + text(a, R.id.user_name));
        PhotoWallActivity wall = photoWall(a);
        tick(wall, 1);
        wall.findViewById(R.id.complete).performClick();
        add.newIntent(next(wall, AdditionalCommentsActivity.class));
        write(a, "音质很好。");
        centre.newIntent(submit(a));
        // Lets the reloads that the submit triggered arrive before the state and rows are checked.
        pause();
        // The item moves from state 1 to state 2 after the follow-up review.
        assertEquals(2, order.items.get(0).evalType);
        rowShows(centre.get(), 2, order.id, R.id.order_status, "查看评价");
        assertTrue(mState.reviews.contains(review) && review.productId == 59 && review.list.size() == 1);
        State.ReviewAppend append = review.list.get(0);
        assertEquals("0 音质很好。", append.type + " " + append.content);
        // The appended image field must be one thumb URL ending with ';'.
        assertTrue(append.img, append.img.matches("http://\\S+/thumb/\\S+;"));
    }

    /** J33：第 5 张被拒；拍的照片经预览加入；在评价页查看并确认删除 */
    @Test
    public void fifthPictureRefusedCameraPhotoAddedAndDeleted() throws Exception {
        TestSupport.login();
        pictures(5);
        ActivityController<PostCommentActivity> post = Robolectric.buildActivity(PostCommentActivity.class,
                new Intent().putExtra("id", String.valueOf(deliver("1001", 61).id))).setup();
        PhotoWallActivity wall = photoWall(post.get());
        // Five ticks with a limit of four: the fifth is refused with a toast, and the counter
        // stops at 4/4.
        for (int i = 1; i <= 5; i++) {
            tick(wall, i);
        }
        assertEquals("图片张数不可超过4张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(4/4)", text(wall, R.id.complete));
        // Unticking position 4 must lower the counter to 3/4, which leaves room for the camera
        // photo.
        tick(wall, 4);
        assertEquals("完成(3/4)", text(wall, R.id.complete));

        // Cell 0 starts the camera for a result, not a picture toggle.
        cell(wall, 0).findViewById(R.id.photo_wall_item_photo).performClick();
        Intent camera = shadowOf(wall).getNextStartedActivityForResult().intent;
        // The output uri comes from `Media.insert`, so its id minus 1 indexes `mPaths`.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(mMedia.mPaths.get((int) ContentUris.parseId(output) - 1));
        // Writes a real PNG at the camera's output path before the result is delivered, so the
        // preview has a file to show.
        image(photo);
        shadowOf(wall).receiveResult(camera, Activity.RESULT_OK, null);
        ShowPhotoActivity preview = open(wall, ShowPhotoActivity.class).get();
        preview.findViewById(R.id.topbar_right_btn).performClick();
        Intent back = next(preview, PostCommentActivity.class);
        // The preview returns to the review screen with the code extra set to 100.
        assertEquals(100, back.getIntExtra("code", 0));
        post.newIntent(back);
        assertEquals(4, grid(post.get()).getAdapter().getCount());

        // Opens the viewer on the fourth picture; its title "4/4" means picture 4 of 4.
        grid(post.get()).getAdapter().getView(3, null, null).performClick();
        ShowAlbumPicturesActivity album = open(post.get(), ShowAlbumPicturesActivity.class).get();
        assertEquals("4/4", text(album, R.id.title));
        album.findViewById(R.id.pic_delete).performClick();
        // Each delete needs a second click, on the confirmation dialog's affirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        assertEquals("3/3", text(album, R.id.title));
        album.findViewById(R.id.pic_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        assertEquals("2/2", text(album, R.id.title));
        // The grid is checked again only after pause and resume, after two of the four pictures
        // were deleted in the viewer.
        post.pause().resume();
        assertEquals(3, grid(post.get()).getAdapter().getCount());
    }

    /** 评价的商品没载入（登录已失效，请求失败）就点提交：提示，不闪退 */
    @Test
    public void submitBeforeItemLoadedIsRefused() {
        // Starts the server without logging in, so loading item 9003 fails with the please-log-in
        // toast.
        TestSupport.server();
        for (Class<? extends Activity> c : Arrays.asList(PostCommentActivity.class, AdditionalCommentsActivity.class)) {
            Activity a = Robolectric.buildActivity(c, new Intent().putExtra("id", "9003")).setup().get();
            TestSupport.waitUntil("请先登陆", new Callable<Boolean>() {
                public Boolean call() {
                    return "请先登陆".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // Submitting before the item has loaded must give the data-error toast rather than a
            // crash.
            a.findViewById(R.id.leave_comment).performClick();
            assertEquals("数据加载异常，请重新进入", ShadowToast.getTextOfLatestToast());
        }
    }

    /** 选的图在提交前被删了：提示发送失败，不闪退 */
    @Test
    public void deletedPictureFailsToSend() throws Exception {
        TestSupport.login();
        pictures(1);
        PostCommentActivity post = Robolectric.buildActivity(PostCommentActivity.class,
                new Intent().putExtra("id", String.valueOf(deliver("1001", 53).id))).setup().get();
        loaded();
        tick(photoWall(post), 1);
        // Deletes the chosen picture's file after it was picked and before submitting, so the
        // upload has nothing to read.
        new File(mMedia.mPaths.get(0)).delete();
        post.findViewById(R.id.leave_comment).performClick();
        TestSupport.waitUntil("发送失败", new Callable<Boolean>() {
            public Boolean call() {
                Toast t = ShadowToast.getLatestToast();
                // The failure toast uses a custom view, so its text is read from that view rather
                // than from the toast's message.
                return t != null && t.getView() != null && "发送失败".equals(text(t.getView(), R.id.product_share_toast_text));
            }
        });
    }

    /** 商品列表下拉刷新时商品已在别处评价：旧行清掉 */
    @Test
    public void refreshWithNoItemLeftClearsProductList() {
        TestSupport.login();
        State.Order order = deliver("1001", 53);
        EvalyateCentreProductListActivity list = Robolectric.buildActivity(EvalyateCentreProductListActivity.class,
                new Intent().putExtra("id", String.valueOf(order.id))).setup().get();
        // Keeps the adapter instance, so the wait at 646 needs that same adapter to be emptied in
        // place.
        final ListAdapter rows = products(list, 1);
        // Marks the only item as reviewed directly in the server state, as if it had been reviewed
        // somewhere else.
        order.items.get(0).evalType = 1;
        TestSupport.pull((ListView) list.findViewById(R.id.evaluate_product_lv));
        TestSupport.waitUntil("刷新", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() == 0;
            }
        });
    }

    /** 种子里没有订单的会员：空选项卡；交付订单后刷新出它；登录失效显示网络异常页（不在 OkHttp 线程改界面） */
    @Test
    public void emptyTabsThenDeliveredOrderAndExpiredLogin() throws Exception {
        TestSupport.login("13800001002", "100200");
        ActivityController<EvaluateCentreActivity> centre = centre();
        String[] empty = {"没有待评价的商品哦~", "没有追加评价的商品哦~"};
        for (int type = 0; type < 2; type++) {
            centre.get().findViewById(TABS[type]).performClick();
            ZKLBaseViewPagerFragment tab = tab(centre.get(), type);
            TestSupport.waitUntil("空选项卡", shown(tab.mEvaluateNull, true));
            assertEquals(empty[type] + "去逛逛", tab.mDescribe.getText() + "" + tab.mGoHome.getText());
        }
        // Delivered to uid 1007; the assertion at 665 expects the order in the logged-in account's
        // to-review tab.
        State.Order order = deliver("1007", 53);
        // The "needRefersh" extra on a new intent makes the centre load again.
        centre.newIntent(new Intent().putExtra("needRefersh", true));
        assertEquals(String.valueOf(order.id), ((EvaluateCentreBean) showTab(centre.get(), 0, 1).getItem(0)).id);
        assertEquals(View.VISIBLE, tab(centre.get(), 0).mRefreshListView.getVisibility());

        final Throwable[] crash = new Throwable[1];
        // Captures uncaught exceptions from any thread, so a crash on a background thread fails
        // the test at 684 instead of going unnoticed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        try {
            mState.dropToken("1007");
            centre.newIntent(new Intent().putExtra("needRefersh", true));
            TestSupport.waitUntil("网络异常页", shown(tab(centre.get(), 0).mPoorNetWork, true));
            pause();
        } finally {
            // Restores the default handler even when the wait fails, so the handler does not
            // outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        assertNull(crash[0]);
    }

    /** 下拉刷新回来没有订单、或登录已失效时，头部不停在“正在刷新...”；订单列表经 https 取 */
    @Test
    public void pullToRefreshEndsOnEmptyOrFailedReply() throws Exception {
        TestSupport.login("13800001002", "100200");
        State.Order order = deliver("1007", 53);
        ActivityController<EvaluateCentreActivity> centre = centre();
        ZKLBaseViewPagerFragment tab = tab(centre.get(), 0);
        showTab(centre.get(), 0, 1);
        // `overTls` records by request path whether the order list request arrived over TLS.
        assertEquals(Boolean.TRUE, mState.overTls.get("/apis/order/list.action"));
        synchronized (mState) {
            // Without its only order the member gets an empty reply, so the pull must end with the
            // empty view.
            mState.orders.remove(order);
        }
        TestSupport.pull(tab.mRefreshListView);
        TestSupport.waitUntil("空选项卡", shown(tab.mEvaluateNull, true));
        synchronized (mState) {
            // The order is put back, and the new intent reloads the list so that it shows rows
            // again.
            mState.orders.add(order);
        }
        centre.newIntent(new Intent().putExtra("needRefersh", true));
        showTab(centre.get(), 0, 1);
        assertEquals("下拉可以刷新", TestSupport.refreshTip(tab.mRefreshListView));
        mState.dropToken("1007");
        TestSupport.pull(tab.mRefreshListView);
        TestSupport.waitUntil("网络异常页", shown(tab.mPoorNetWork, true));
        assertEquals("下拉可以刷新", TestSupport.refreshTip(tab.mRefreshListView));
    }

    /** 交付给会员的订单：每种商品买一件 */
    private State.Order deliver(String uid, int... products) {
        State.Order o = new State.Order();
        synchronized (mState) {
            // Order and item ids both come from `nextId` while the monitor is held. The order
            // number is "ZKL" followed by the order id.
            o.id = mState.nextId();
            o.uid = uid;
            o.orderSn = "ZKL" + o.id;
            o.paid = true;
            o.createDate = o.deliverDate = System.currentTimeMillis();
            for (int p : products) {
                // Uses each product's first SKU. Every item is one unit at that SKU's price, added
                // to the order amount.
                State.Sku sku = mState.product(p).skus.get(0);
                State.OrderItem item = new State.OrderItem();
                item.id = mState.nextId();
                item.productId = p;
                item.skuId = sku.id;
                item.num = 1;
                item.price = sku.price;
                o.amount += sku.price;
                o.items.add(item);
            }
            mState.orders.add(o);
        }
        return o;
    }

    private static void image(File file) throws Exception {
        // A blank 40 x 30 RGB PNG, enough for the image code to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private static ContentValues row(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return values;
    }

    /** 写 n 张图片进缓存目录和媒体库 */
    private static void pictures(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // The temporary file goes in the app's cache directory, and its path is inserted
            // through the resolver, which ends up in `Media.insert`.
            File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            image(file);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file.getPath()));
        }
    }

    private static PhotoWallActivity photoWall(Activity activity) {
        AdapterView<?> grid = grid(activity);
        // The last grid cell is the add-picture cell; clicking it starts the photo picker.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, null).performClick();
        return open(activity, PhotoWallActivity.class).get();
    }

    private static AdapterView<?> grid(Activity activity) {
        return (AdapterView<?>) activity.findViewById(R.id.image_gridview);
    }

    private static View cell(PhotoWallActivity wall, int position) {
        AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.photo_wall_grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tick(PhotoWallActivity wall, int position) {
        cell(wall, position).findViewById(R.id.photo_wall_item_cb).performClick();
    }

    /** 等加载框关掉 */
    private static void loaded() throws InterruptedException {
        // Waits until the latest dialog's decor view is no longer shown, then lets late replies
        // arrive.
        TestSupport.waitUntil("加载", shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), false));
        pause();
    }

    /** 提交，等界面关闭，返回打开的评价中心 */
    private static Intent submit(final Activity activity) {
        activity.findViewById(R.id.leave_comment).performClick();
        TestSupport.waitUntil("提交评价", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // After the screen finishes, the next started activity must be the review centre. Its
        // intent is returned so the caller can pass it to `newIntent`.
        return next(activity, EvaluateCentreActivity.class);
    }

    private static ActivityController<EvaluateCentreActivity> centre() {
        return Robolectric.buildActivity(EvaluateCentreActivity.class).setup();
    }

    private static void write(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.writing_evaluation)).setText(text);
    }

    private static void status(View row) {
        row.findViewById(R.id.order_status).performClick();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Builds the activity from the exact intent the previous screen started, so all its extras
        // carry over.
        return Robolectric.buildActivity(cls, next(from, cls)).setup();
    }

    private static ZKLBaseViewPagerFragment tab(FragmentActivity activity, int type) {
        return (ZKLBaseViewPagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + type);
    }

    private static ListAdapter showTab(FragmentActivity activity, int type, int min) {
        activity.findViewById(TABS[type]).performClick();
        return waitRows(tab(activity, type).mRefreshListView, min);
    }

    /** 打开某页，等该订单的行显示 expected（评价后重新加载的应答可能还没到），返回这一行 */
    private static View rowShows(FragmentActivity activity, int type, final long orderId, final int id, final String expected) {
        activity.findViewById(TABS[type]).performClick();
        final AdapterView<?> list = tab(activity, type).mRefreshListView;
        TestSupport.waitUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be null before the first reply arrives; the loop then
                // finds nothing and the wait goes on.
                ListAdapter rows = list.getAdapter() == null ? null : rows(list);
                for (int i = 0; rows != null && i < rows.getCount(); i++) {
                    if (((EvaluateCentreBean) rows.getItem(i)).id.equals(String.valueOf(orderId))
                            && expected.equals(text(rows.getView(i, null, null), id))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // `orderRow` also asserts that the order appears exactly once on the tab.
        return orderRow(rows(list), orderId);
    }

    private static ListAdapter products(Activity list, int min) {
        return waitRows((AdapterView<?>) list.findViewById(R.id.evaluate_product_lv), min);
    }

    private static ListAdapter waitRows(final AdapterView<?> list, final int min) {
        TestSupport.waitUntil("列表", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && rows(list).getCount() >= min;
            }
        });
        return rows(list);
    }

    private static ListAdapter rows(AdapterView<?> list) {
        Object adapter = list.getAdapter();
        // Unwraps the header and footer wrapper, so positions and counts refer to data rows only.
        return (ListAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** 某订单的行（只能有一行） */
    private static View orderRow(ListAdapter rows, long orderId) {
        View found = null;
        for (int i = 0; i < rows.getCount(); i++) {
            if (((EvaluateCentreBean) rows.getItem(i)).id.equals(String.valueOf(orderId))) {
                // A second row with the same order id fails, which catches a page appended twice.
                assertNull("订单重复：" + orderId, found);
                found = rows.getView(i, null, null);
            }
        }
        assertNotNull("没有订单：" + orderId, found);
        return found;
    }

    private static Callable<Boolean> shown(final View view, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses `isShown`, so the view and all its parents must be visible, not just the
                // view itself.
                return view.isShown() == shown;
            }
        };
    }

    /** 等迟到的回复 */
    private static void pause() throws InterruptedException {
        // Waits half a second of real time for replies from other threads, then runs whatever they
        // posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
