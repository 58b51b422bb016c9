/*
 * Tests the print screen, which lays a dictation out on numbered pages, saves them as a PDF in the
 * app's files directory, and hands that PDF to the print service or to a share intent. Two
 * Robolectric shadows record what reaches the platform: PrintService keeps every print adapter in
 * JOBS, and PdfWriter writes one line per page giving its size. printIntent walks from the article
 * screen through the dictation to the intent the app itself builds. paginated starts the print
 * screen and waits for its pages, and write asks a recorded job to copy its PDF into a file.
 */
package com.lz.localgamewywlx.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.*;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.TestServer;
import com.lz.localgamewywlx.utils.TiLiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lz.localgamewywlx.activity.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** On a common phone screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {PrintActivityTest.PrintService.class, PrintActivityTest.PdfWriter.class})
public class PrintActivityTest {

    /** The print service: records the A4 jobs handed to it. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The list is static because shadows are made per object while the tests read it from
         * outside. It is copy-on-write so the screen can add jobs while a test polls, and setUp
         * empties it before each test.
         */
        static final List<PrintDocumentAdapter> JOBS = new CopyOnWriteArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Any job that asks for a paper size other than A4 fails the test from inside the
            // screen's own print call.
            assertEquals(PrintAttributes.MediaSize.ISO_A4, attributes.getMediaSize());
            JOBS.add(adapter);
            return null;
        }
    }

    /** The platform's PDF writer, which Robolectric lacks: pages are drawn on bitmaps, the file lists their sizes. */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        /**
         * Collects one line per page, in the order the pages were started; a page 720 by 1280 adds
         * "% page 720x1280".
         */
        private final StringBuilder mPages = new StringBuilder();

        @Implementation
        protected static long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            mPages.append("% page ").append(info.getPageWidth()).append('x').append(info.getPageHeight()).append('\n');
            // Each page draws on a real bitmap of the page's size, so the screen's drawing code
            // runs unchanged.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            // The Page constructor is not public, so it is called through reflection with the
            // canvas and the page info.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // Writes a header, the page lines and an end marker in US-ASCII. A single 720x1280
            // page gives "%PDF-1.4\n% page 720x1280\n%%EOF\n", which the first test compares
            // exactly.
            out.write(("%PDF-1.4\n" + mPages + "%%EOF\n").getBytes("US-ASCII"));
        }
    }

    // The application context, whose files and cache directories hold the PDFs the tests read and
    // write.
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PrintService.JOBS.clear();
    }

    /** The dictation of an article, as its print button opens the print screen. */
    private static Intent printIntent() throws Exception {
        // Loads article "3", opens its dictation, and taps print there. started checks that the
        // print screen was the one launched and returns its intent, extras included.
        BeiMoActivity article = article("3");
        click(article, R.id.fl_start_moxie);
        BeiMoDetailActivity dictation = open(article, BeiMoDetailActivity.class);
        click(dictation, R.id.fl_print);
        return started(dictation, PrintActivity.class);
    }

    private static PrintActivity paginated(Intent intent) throws Exception {
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        // The page number is filled in only once pagination is done, so waiting for it means every
        // page view exists.
        TestServer.await(() -> text(page(print, 0), R.id.tv_page_num).length() > 0);
        return print;
    }

    private static View page(PrintActivity print, int page) {
        // Each page is one child of the container in page order, so index 0 is the first page.
        return ((LinearLayout) print.findViewById(R.id.ll_print_container)).getChildAt(page);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells ZXing the bitmap holds only the code, so the whole image is decoded
        // as a single symbol.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Has the print job write its document into a file, as the print service does. */
    private static String write(PrintDocumentAdapter job, File to) throws IOException {
        // A one-element array lets the callback report back. It stays null unless a callback runs
        // before onWrite returns, and the tests read it right after that call.
        String[] result = {null};
        // The job closes the descriptor's stream itself (Robolectric can't close the descriptor on Java 17).
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(to, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        job.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                result[0] = "written";
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                result[0] = "failed";
            }
        });
        return result[0];
    }

    @Test
    public void theDictationIsPrintedAsAPdfWithAQrCodeSpendingTheFreePrint() throws Exception {
        Intent intent = printIntent();
        // The content passed to the print screen already has blanks in place of the hidden words.
        assertTrue(intent.getStringExtra("content").contains("___"));
        PrintActivity print = paginated(intent);
        // This short dictation fits on one page.
        assertEquals("1/1", text(print, R.id.tv_page_num));
        assertEquals("爱莲说", text(print, R.id.tv_article_title));
        assertEquals("宋 · 周敦颐", text(print, R.id.tv_article_author));
        ImageView qr = print.findViewById(R.id.iv_ewm);
        TestServer.await(() -> qr.getDrawable() != null);
        // The page's QR code decodes to the expected page address.
        assertEquals("https://h5.example/", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        // The free-print icon shows while the free print is still unused.
        assertEquals(View.VISIBLE, visibility(print, R.id.iv_print_free_icon));

        // Printing saves the PDF first and then hands exactly one job to the print service.
        click(print, R.id.ll_print);
        TestServer.await(() -> PrintService.JOBS.size() == 1);
        View sheet = print.findViewById(R.id.ll_page);
        // The PDF holds a single page, sized exactly as the on-screen sheet was laid out.
        assertEquals("%PDF-1.4\n% page " + sheet.getWidth() + "x" + sheet.getHeight() + "\n%%EOF\n",
                new String(Files.readAllBytes(new File(mContext.getFilesDir(), "wxylx_print.pdf").toPath()), "US-ASCII"));
        // That print used up the free print.
        assertFalse(TiLiUtil.hasTili(mContext, "tl_free_print"));

        File pdf = new File(mContext.getFilesDir(), "wxylx_print.pdf");
        File printed = new File(mContext.getCacheDir(), "printed.pdf");
        // The job copies the saved PDF, byte for byte, into the descriptor it is given.
        assertEquals("written", write(PrintService.JOBS.get(0), printed));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
        assertTrue(pdf.delete());
        // With the saved PDF deleted, the same job reports failure through onWriteFailed.
        assertEquals("the job fails on a missing file", "failed", write(PrintService.JOBS.get(0), printed));
    }

    /** The lines are laid out for real (native graphics), as the pages are cut by them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongDictationRunsOnNumberedPagesWithoutLosingALine() throws Exception {
        // Twelve copies of one long line, each ending in a newline, which is far more than one
        // page holds.
        String content = new String(new char[12]).replace("\0", "水陆草木之花，可爱者甚蕃。晋陶渊明独爱菊。自李唐来，世人甚爱牡丹。______，中通外直。\n");
        PrintActivity print = paginated(new Intent().putExtra("content", content));
        int count = ((LinearLayout) print.findViewById(R.id.ll_print_container)).getChildCount();
        assertTrue("pages: " + count, count > 1);
        StringBuilder printed = new StringBuilder();
        for (int i = 0; i < count; i++) {
            assertEquals((i + 1) + "/" + count, text(page(print, i), R.id.tv_page_num));
            TextView box = page(print, i).findViewById(R.id.tv_content);
            // No page's laid-out text is taller than its box's height without padding, so no line
            // is cut off at the foot of a page.
            assertTrue("page " + (i + 1) + " overflows", box.getLayout().getHeight() <= box.getHeight() - box.getTotalPaddingTop() - box.getTotalPaddingBottom());
            printed.append(box.getText());
        }
        // Whitespace is dropped from both sides because page breaks may split or trim lines. Every
        // other character must still appear exactly once, in order.
        assertEquals(content.replaceAll("\\s", ""), printed.toString().replaceAll("\\s", ""));
    }

    @Test
    public void shareHandsThePdfToWeChatOnlyWhereItIsInstalled() throws Exception {
        Intent intent = printIntent();
        // With WeChat not installed, the share tap only shows this toast and starts nothing.
        click(paginated(intent), R.id.ll_share);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The share tap counts against the same free use as printing.
        assertFalse("the tap spent the free use", TiLiUtil.hasTili(mContext, "tl_free_print"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs the package and gives it one activity that accepts ACTION_SEND of
        // application/pdf, so the share can be resolved.
        shadowOf(mContext.getPackageManager()).installPackage(weChat);
        ComponentName sender = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(sender);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(sender, filter);
        TiLiUtil.clearTili(mContext, "tl_free_print");

        PrintActivity print = paginated(intent);
        click(print, R.id.ll_share);
        TestServer.await(() -> shadowOf(print).peekNextStartedActivity() != null);
        Intent send = shadowOf(print).getNextStartedActivity();
        // The share names the package directly and sends the PDF as a content URI from the app's
        // FileProvider; its file name differs from the one print writes.
        assertEquals(Intent.ACTION_SEND + " com.tencent.mm application/pdf content://com.lz.localgamewywlx.fileprovider/print_pdf/wxcs_print.pdf",
                send.getAction() + " " + send.getPackage() + " " + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reading through the content resolver proves the URI opens the written PDF, whose first
        // byte is '%'.
        assertEquals('%', mContext.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).read());
    }

    @Test
    public void withoutAFreePrintOnlyAVipPrintsAndAVipPrintsFree() throws Exception {
        Intent intent = printIntent();
        // With the free print spent, the print tap opens the purchase screen instead of printing.
        TiLiUtil.cutTili(mContext, "tl_free_print");
        PrintActivity print = paginated(intent);
        click(print, R.id.ll_print);
        // A cancelled purchase prints nothing.
        shadowOf(print).receiveResult(started(print, BuyVipActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(PrintService.JOBS.isEmpty());

        click(print, R.id.ll_print);
        Intent purchase = started(print, BuyVipActivity.class);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        shadowOf(print).receiveResult(purchase, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        // A paid result hides the VIP icon and prints at once.
        assertEquals(View.GONE, visibility(print, R.id.iv_print_vip_icon));
        TestServer.await(() -> PrintService.JOBS.size() == 1);

        // signInAsVip marks this user as VIP on the server and waits until the home tab has stored
        // the flag.
        signInAsVip("5503");
        PrintActivity vip = paginated(intent);
        // A VIP sees none of the free or VIP markers on either print or share.
        for (int id : new int[]{R.id.iv_print_free_icon, R.id.iv_print_vip_icon, R.id.iv_share_free_icon, R.id.iv_share_vip_icon}) {
            assertEquals(View.GONE, visibility(vip, id));
        }
        click(vip, R.id.ll_print);
        // For a VIP, printing goes straight to the print service, with no purchase screen; this is
        // the second recorded job.
        TestServer.await(() -> PrintService.JOBS.size() == 2);
    }
}
