package com.eltator.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Placeholder media the stand-in ad server hands out, made in memory: a tiny MP4 (H.264 baseline,
 * 64x64, uncompressed I_PCM macroblocks, one colour per frame), a solid-colour PNG and a
 * placeholder APK (a zip with one text entry).
 */
final class PlaceholderMedia {

    private PlaceholderMedia() {
    }

    private static final int MB_W = 4;
    private static final int MB_H = 4;

    /** A playable MP4 of {@code frames} frames at {@code fps}, each frame one solid colour. */
    static byte[] mp4(int frames, int fps) {
        byte[] sps = sps();
        byte[] pps = pps();
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            samples.add(lengthPrefixed(nal(0x65, idrSlice(i))));
        }
        int timescale = 1000;
        int delta = timescale / fps;
        int duration = delta * frames;
        byte[] ftyp = box("ftyp", concat(ascii("isom"), u32(512), ascii("isom"), ascii("iso2"), ascii("avc1"), ascii("mp41")));
        byte[] moov = moov(sps, pps, samples, timescale, delta, duration, 0);
        int mdatOffset = ftyp.length + moov.length + 8;
        moov = moov(sps, pps, samples, timescale, delta, duration, mdatOffset);
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            mdat.write(s, 0, s.length);
        }
        return concat(ftyp, moov, box("mdat", mdat.toByteArray()));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xFF);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        byte[] ihdr = concat(u32(width), u32(height), new byte[]{8, 2, 0, 0, 0});
        return concat(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'},
                pngChunk("IHDR", ihdr), pngChunk("IDAT", z.toByteArray()), pngChunk("IEND", new byte[0]));
    }

    /** A placeholder APK: a zip holding one text entry naming the ad. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("placeholder.txt"));
        zip.write(("placeholder app for the stand-in ad " + name + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ---- H.264 ----

    private static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);        // profile_idc: baseline
        b.u(8, 0xC0);      // constraint_set0/1
        b.u(8, 11);        // level_idc 1.1
        b.ue(0);           // seq_parameter_set_id
        b.ue(0);           // log2_max_frame_num_minus4
        b.ue(2);           // pic_order_cnt_type
        b.ue(0);           // max_num_ref_frames
        b.u(1, 0);         // gaps_in_frame_num_value_allowed_flag
        b.ue(MB_W - 1);    // pic_width_in_mbs_minus1
        b.ue(MB_H - 1);    // pic_height_in_map_units_minus1
        b.u(1, 1);         // frame_mbs_only_flag
        b.u(1, 1);         // direct_8x8_inference_flag
        b.u(1, 0);         // frame_cropping_flag
        b.u(1, 0);         // vui_parameters_present_flag
        b.trailing();
        return nal(0x67, b.bytes());
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);           // pic_parameter_set_id
        b.ue(0);           // seq_parameter_set_id
        b.u(1, 0);         // entropy_coding_mode_flag (CAVLC)
        b.u(1, 0);         // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);           // num_slice_groups_minus1
        b.ue(0);           // num_ref_idx_l0_default_active_minus1
        b.ue(0);           // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);         // weighted_pred_flag
        b.u(2, 0);         // weighted_bipred_idc
        b.se(0);           // pic_init_qp_minus26
        b.se(0);           // pic_init_qs_minus26
        b.se(0);           // chroma_qp_index_offset
        b.u(1, 0);         // deblocking_filter_control_present_flag
        b.u(1, 0);         // constrained_intra_pred_flag
        b.u(1, 0);         // redundant_pic_cnt_present_flag
        b.trailing();
        return nal(0x68, b.bytes());
    }

    private static final int[][] COLOURS = {
            {81, 90, 240},   // blue (Y, Cb, Cr)
            {145, 54, 34},   // green
            {41, 240, 110},  // red
            {210, 16, 146},  // yellow
    };

    private static byte[] idrSlice(int frame) {
        int[] c = COLOURS[frame % COLOURS.length];
        Bits b = new Bits();
        b.ue(0);                 // first_mb_in_slice
        b.ue(7);                 // slice_type: I (all slices)
        b.ue(0);                 // pic_parameter_set_id
        b.u(4, 0);               // frame_num
        b.ue(frame & 0xFFFF);    // idr_pic_id
        b.u(1, 0);               // no_output_of_prior_pics_flag
        b.u(1, 0);               // long_term_reference_flag
        b.se(0);                 // slice_qp_delta
        for (int mb = 0; mb < MB_W * MB_H; mb++) {
            b.ue(25);            // mb_type I_PCM
            b.align();           // pcm_alignment_zero_bit
            for (int i = 0; i < 256; i++) b.u(8, c[0]);
            for (int i = 0; i < 64; i++) b.u(8, c[1]);
            for (int i = 0; i < 64; i++) b.u(8, c[2]);
        }
        b.trailing();
        return b.bytes();
    }

    /** NAL unit: header byte plus the payload with emulation prevention. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte v : rbsp) {
            int x = v & 0xFF;
            if (zeros >= 2 && x <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(x);
            zeros = x == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static byte[] lengthPrefixed(byte[] nal) {
        return concat(u32(nal.length), nal);
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur;
        private int n;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            u(len, v);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (n != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    // ---- MP4 ----

    private static byte[] moov(byte[] sps, byte[] pps, List<byte[]> samples, int timescale, int delta, int duration, int mdatOffset) {
        int w = MB_W * 16;
        int h = MB_H * 16;
        byte[] matrix = concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, 0, concat(u32(0), u32(0), u32(timescale), u32(duration), u32(0x00010000), u16(0x0100),
                new byte[10], matrix, new byte[24], u32(2)));
        byte[] tkhd = fullBox("tkhd", 0, 3, concat(u32(0), u32(0), u32(1), u32(0), u32(duration), new byte[8], u16(0), u16(0),
                u16(0), u16(0), matrix, u32(w << 16), u32(h << 16)));
        byte[] mdhd = fullBox("mdhd", 0, 0, concat(u32(0), u32(0), u32(timescale), u32(duration), u16(0x55C4), u16(0)));
        byte[] hdlr = fullBox("hdlr", 0, 0, concat(u32(0), ascii("vide"), new byte[12], ascii("VideoHandler"), new byte[1]));
        byte[] vmhd = fullBox("vmhd", 0, 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(u32(1), fullBox("url ", 0, 1, new byte[0]))));
        byte[] avcC = box("avcC", concat(new byte[]{1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1}, u16(sps.length), sps,
                new byte[]{1}, u16(pps.length), pps));
        byte[] name = new byte[32];
        byte[] avc1 = box("avc1", concat(new byte[6], u16(1), new byte[16], u16(w), u16(h), u32(0x00480000), u32(0x00480000),
                u32(0), u16(1), name, u16(0x0018), u16(0xFFFF), avcC));
        byte[] stsd = fullBox("stsd", 0, 0, concat(u32(1), avc1));
        byte[] stts = fullBox("stts", 0, 0, concat(u32(1), u32(samples.size()), u32(delta)));
        byte[] stsc = fullBox("stsc", 0, 0, concat(u32(1), u32(1), u32(samples.size()), u32(1)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            byte[] v = u32(s.length);
            sizes.write(v, 0, v.length);
        }
        byte[] stsz = fullBox("stsz", 0, 0, concat(u32(0), u32(samples.size()), sizes.toByteArray()));
        byte[] stco = fullBox("stco", 0, 0, concat(u32(1), u32(mdatOffset)));
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        return box("moov", concat(mvhd, trak));
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(u32(payload.length + 8), ascii(type), payload);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[] payload) {
        return box(type, concat(u32((version << 24) | flags), payload));
    }

    private static byte[] pngChunk(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        return concat(u32(data.length), ascii(type), data, u32((int) crc.getValue()));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] u32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
