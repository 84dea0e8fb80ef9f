/*
 * Builds an APNG and an animated WebP in memory from two 4×4 frames, one red and one blue. It
 * decodes them with ByteBufferAnimationDecoder and checks the second frame's colour and the first
 * frame from FrameBitmapTranscoder. The APNG is assembled from chunks cut out of PNGs that
 * Bitmap.compress writes and is written through APNGWriter. The WebP wraps the image chunks of two
 * lossless stills in ANMF frames inside a RIFF container. A plain PNG and a disabled APNG decoder
 * must not be taken.
 */
package com.wellebex.animationimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.wellebex.animationimage.apng.io.APNGWriter;
import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/** APNG and animated WebP, made here from two one-colour frames, decoded through the app's Glide decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationDecodeTest {

    @Test
    public void apngWrittenWithApngWriterDecodesToItsFrames() throws Exception {
        checkDecodes(apng(frame(Color.RED), frame(Color.BLUE)));
    }

    @Test
    public void animatedWebpDecodesToItsFrames() throws Exception {
        checkDecodes(webp(frame(Color.RED), frame(Color.BLUE)));
    }

    @Test
    public void stillImagesAndDisabledDecodersAreNotTaken() throws Exception {
        ByteBufferAnimationDecoder decoder = new ByteBufferAnimationDecoder();
        // A still PNG is not an animation, so handles is false. With
        // DISABLE_ANIMATION_APNG_DECODER set, even a valid APNG is refused.
        assertFalse(decoder.handles(direct(compress(frame(Color.RED), Bitmap.CompressFormat.PNG)), new Options()));
        Options off = new Options().set(AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER, true);
        assertFalse(decoder.handles(direct(apng(frame(Color.RED), frame(Color.BLUE))), off));
    }

    private static void checkDecodes(byte[] bytes) throws Exception {
        ByteBufferAnimationDecoder decoder = new ByteBufferAnimationDecoder();
        ByteBuffer source = direct(bytes);
        assertTrue(decoder.handles(source, new Options()));
        // Decoded at 4×4: frame 1 must be blue at (1,1), and the transcoded first frame must be
        // red. The resource is recycled once both checks are done.
        Resource<FrameSeqDecoder> resource = decoder.decode(source, 4, 4, new Options());
        FrameSeqDecoder seq = resource.get();
        assertEquals(Color.BLUE, seq.getFrameBitmap(1).getPixel(1, 1));
        Bitmap first = new FrameBitmapTranscoder(new BitmapPoolAdapter()).transcode(resource, new Options()).get();
        assertNotNull(first);
        assertEquals(Color.RED, first.getPixel(1, 1));
        resource.recycle();
    }

    private static Bitmap frame(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static byte[] compress(Bitmap b, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 100, out);
        return out.toByteArray();
    }

    private static ByteBuffer direct(byte[] bytes) {
        // A direct buffer is filled and flipped, so position 0 and limit equal to the length cover
        // exactly the image bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes).flip();
        return buffer;
    }

    /** Chunk data of type {@code type} in a PNG (IDAT chunks joined). */
    private static byte[] pngChunk(byte[] png, String type) {
        // PNG integers are big-endian. Position 8 skips the signature, and each chunk is read as
        // length, type, data and CRC. Matching data is appended, so several IDAT chunks are
        // joined.
        ByteBuffer in = ByteBuffer.wrap(png).order(ByteOrder.BIG_ENDIAN);
        in.position(8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 12 bytes is the smallest chunk (length, type and CRC with no data), so fewer remaining
        // bytes end the walk.
        while (in.remaining() >= 12) {
            int len = in.getInt();
            byte[] t = new byte[4];
            in.get(t);
            byte[] data = new byte[len];
            in.get(data);
            in.getInt();
            if (new String(t).equals(type)) {
                out.write(data, 0, len);
            }
        }
        return out.toByteArray();
    }

    private static byte[] apng(Bitmap f0, Bitmap f1) {
        byte[] p0 = compress(f0, Bitmap.CompressFormat.PNG);
        byte[] p1 = compress(f1, Bitmap.CompressFormat.PNG);
        byte[] ihdr = pngChunk(p0, "IHDR");
        byte[] idat = pngChunk(p0, "IDAT");
        // The fdAT data is the second frame's IDAT bytes prefixed with sequence number 2. That
        // follows fcTL 0 and fcTL 1, as the APNG format numbers chunks in order.
        byte[] fdat = ByteBuffer.allocate(4 + pngChunk(p1, "IDAT").length).putInt(2).put(pngChunk(p1, "IDAT")).array();
        // acTL gives two frames and a play count of 0.
        byte[] actl = ByteBuffer.allocate(8).putInt(2).putInt(0).array();
        byte[][] chunks = {ihdr, actl, fctl(0), idat, fctl(1), fdat, new byte[0]};
        String[] types = {"IHDR", "acTL", "fcTL", "IDAT", "fcTL", "fdAT", "IEND"};
        // Each chunk costs 12 bytes around its data, plus 8 for the signature. The empty IEND, for
        // example, adds exactly 12.
        int size = 8;
        for (byte[] c : chunks) {
            size += 12 + c.length;
        }
        APNGWriter writer = new APNGWriter();
        writer.reset(size);
        for (byte b : new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}) {
            writer.putByte(b);
        }
        for (int i = 0; i < chunks.length; i++) {
            byte[] t = types[i].getBytes();
            writer.writeInt(chunks[i].length);
            // Packs the four type bytes into an int with the first character in the lowest eight
            // bits.
            writer.writeFourCC((t[0] & 0xff) | (t[1] & 0xff) << 8 | (t[2] & 0xff) << 16 | (t[3] & 0xff) << 24);
            writer.putBytes(chunks[i]);
            // The PNG CRC covers the type and data, not the length.
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(chunks[i]);
            writer.writeInt((int) crc.getValue());
        }
        // Only the bytes written so far are kept.
        return java.util.Arrays.copyOf(writer.toByteArray(), writer.position());
    }

    private static byte[] fctl(int seq) {
        // An fcTL body is 26 bytes: sequence number, width 4, height 4, offsets 0 and 0, a delay
        // of 1/10 s, then dispose and blend ops. The sequence number is 0 for the first frame and
        // 1 for the second.
        return ByteBuffer.allocate(26).putInt(seq == 0 ? 0 : 1).putInt(4).putInt(4).putInt(0).putInt(0)
                .putShort((short) 1).putShort((short) 10).put((byte) 0).put((byte) 0).array();
    }

    private static byte[] webp(Bitmap f0, Bitmap f1) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // VP8X is an 8-byte header with 10 bytes of data. The canvas width and height are stored
        // as 24-bit values minus one, so 3 means 4 pixels.
        ByteBuffer vp8x = le(18).put("VP8X".getBytes()).putInt(10).put((byte) 0x12).put(new byte[3]);
        put24(vp8x, 3);
        put24(vp8x, 3);
        body.write(vp8x.array(), 0, 18);
        // The ANIM chunk holds a background colour of 0 and a loop count of 0.
        body.write(le(14).put("ANIM".getBytes()).putInt(6).putInt(0).putShort((short) 0).array(), 0, 14);
        for (Bitmap f : new Bitmap[]{f0, f1}) {
            byte[] still = compress(f, Bitmap.CompressFormat.WEBP_LOSSLESS);
            byte[] image = webpImageChunks(still);
            // Each ANMF body has 16 bytes of frame fields before the image chunks: x and y
            // offsets, width and height minus one (3 for 4 pixels), and a duration of 100 ms.
            ByteBuffer anmf = le(8 + 16 + image.length).put("ANMF".getBytes()).putInt(16 + image.length);
            put24(anmf, 0);
            put24(anmf, 0);
            put24(anmf, 3);
            put24(anmf, 3);
            put24(anmf, 100);
            anmf.put((byte) 0x02).put(image);
            body.write(anmf.array(), 0, anmf.capacity());
        }
        byte[] b = body.toByteArray();
        // The RIFF size counts the "WEBP" tag plus all the chunks, hence 4 + b.length.
        return le(12 + b.length).put("RIFF".getBytes()).putInt(4 + b.length).put("WEBP".getBytes()).put(b).array();
    }

    /** The ALPH/VP8/VP8L chunks of a still WebP, as an ANMF frame holds them. */
    private static byte[] webpImageChunks(byte[] still) {
        ByteBuffer in = ByteBuffer.wrap(still).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian reading. Position 12 skips "RIFF", the file size and "WEBP".
        in.position(12);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (in.remaining() >= 8) {
            int start = in.position();
            byte[] t = new byte[4];
            in.get(t);
            int size = in.getInt();
            // Chunk data is padded to an even length. A 7-byte chunk, for example, ends at start +
            // 8 + 7 + 1 = start + 16.
            int end = start + 8 + size + (size & 1);
            String type = new String(t);
            // Only image chunks are copied whole, header and padding included, because an ANMF
            // frame carries them unchanged.
            if (type.equals("ALPH") || type.startsWith("VP8 ") || type.equals("VP8L")) {
                out.write(still, start, end - start);
            }
            in.position(end);
        }
        return out.toByteArray();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void put24(ByteBuffer b, int v) {
        // Writes the low 24 bits of v least significant byte first. 100, for example, becomes
        // 0x64, 0, 0.
        b.put((byte) v).put((byte) (v >> 8)).put((byte) (v >> 16));
    }
}
