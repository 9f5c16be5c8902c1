/*
 * Stand-in for the device's PDF engine under Robolectric, which has none: android.graphics.pdf.PdfDocument
 * calls native code that Robolectric leaves empty. Each page is drawn into a bitmap through the real
 * Canvas (Robolectric's native graphics), and writeTo() emits a plain PDF with one JPEG image per page.
 * Registered for the tests and the Robolectric start in src/test/resources/robolectric.properties.
 */
package com.example.mgapp.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static long nextDocument = 1;
    private static final Map<Long, Bitmap> currentPage = new HashMap<>();
    private static final Map<Long, List<Bitmap>> finishedPages = new HashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        synchronized (ShadowPdfDocument.class) {
            long document = nextDocument++;
            finishedPages.put(document, new ArrayList<>());
            return document;
        }
    }

    /**
     * The content rectangle given by left, top, right and bottom is ignored in this stub: the
     * bitmap and its canvas cover the whole width by height, whereas Android's PdfDocument
     * confines drawing to the page's content rect.
     */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        synchronized (ShadowPdfDocument.class) {
            currentPage.put(document, page);
        }
        try {
            Method instance = Bitmap.class.getDeclaredMethod("getNativeInstance");
            Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            initRaster.setAccessible(true);
            return (long) initRaster.invoke(null, (long) instance.invoke(page));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's native graphics are needed for PDF pages", e);
        }
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        synchronized (ShadowPdfDocument.class) {
            finishedPages.get(document).add(currentPage.remove(document));
        }
    }

    /**
     * The chunk buffer goes unused here. The whole file is built in memory and handed to the
     * stream in one write, unlike Android, which copies its output through that buffer.
     */
    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<Bitmap> pages;
        synchronized (ShadowPdfDocument.class) {
            pages = new ArrayList<>(finishedPages.get(document));
        }
        Pdf pdf = new Pdf();
        int pagesObject = 2;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
        pdf.object("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth(), h = page.getHeight();
            int content = 4 + 3 * i, image = 5 + 3 * i;
            pdf.object("<< /Type /Page /Parent " + pagesObject + " 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents "
                    + content + " 0 R /Resources << /XObject << /Im0 " + image + " 0 R >> >> >>");
            pdf.stream("", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            pdf.stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode ", jpeg.toByteArray());
        }
        out.write(pdf.finish());
    }

    @Implementation
    protected void nativeClose(long document) {
        synchronized (ShadowPdfDocument.class) {
            finishedPages.remove(document);
            currentPage.remove(document);
        }
    }

    /** A PDF file: numbered objects and the cross-reference table that points at them. */
    private static final class Pdf {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final List<Integer> offsets = new ArrayList<>();

        Pdf() {
            ascii("%PDF-1.4\n");
        }

        void object(String body) {
            begin();
            ascii(body + "\nendobj\n");
        }

        void stream(String dictionary, byte[] data) {
            begin();
            ascii("<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
            bytes.write(data, 0, data.length);
            ascii("\nendstream\nendobj\n");
        }

        byte[] finish() {
            int xref = bytes.size();
            ascii("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) ascii(String.format("%010d 00000 n \n", offset));
            ascii("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            return bytes.toByteArray();
        }

        private void begin() {
            offsets.add(bytes.size());
            ascii(offsets.size() + " 0 obj\n");
        }

        private void ascii(String text) {
            byte[] b = text.getBytes(StandardCharsets.US_ASCII);
            bytes.write(b, 0, b.length);
        }
    }
}
