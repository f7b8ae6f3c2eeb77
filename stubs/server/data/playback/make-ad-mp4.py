# Makes the placeholder MP4s of the stub server:
#   python3 make-ad-mp4.py ad.mp4                    the ad creative that /vast/media/*.mp4 serves
#   python3 make-ad-mp4.py ../content/media/sample.mp4 40000 1E5AA0
#                                                   the content video that /content/media/*.mp4 serves
# Without a colour: one AAC-LC audio track of 2584 frames (about 60 s at 44.1 kHz); the frames are
# silence-sized placeholders, the file only needs to parse.
# With RRGGBB: one H.264 (baseline) video track, 32x18, of that one solid colour: 600 frames at
# 1 frame/s (10 minutes, as the catalogue's duration says), a keyframe (I_PCM macroblocks) each
# minute and skipped macroblocks in the frames between.
# With a size: a `free` box at the end pads the file to exactly that many bytes.
import struct, sys
def box(t, p): return struct.pack('>I', 8 + len(p)) + t + p
def full(t, v, f, p): return box(t, bytes([v]) + f.to_bytes(3, 'big') + p)
matrix = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
ftyp = box(b'ftyp', b'isom' + struct.pack('>I', 0x200) + b'isomiso2mp41')

def audio():
    N, SIZE, RATE = 2584, 6, 44100
    dsi = bytes([0x05, 2, 0x12, 0x10])
    dcd = bytes([0x04, 13 + len(dsi), 0x40, 0x15, 0, 0, 0]) + struct.pack('>II', 128000, 128000) + dsi
    esd = bytes([0x03, 3 + len(dcd) + 3, 0, 1, 0]) + dcd + bytes([0x06, 1, 0x02])
    mp4a = box(b'mp4a', bytes(6) + struct.pack('>H', 1) + bytes(8) + struct.pack('>HHHHI', 2, 16, 0, 0, RATE << 16) + full(b'esds', 0, 0, esd))
    return dict(kind=b'soun', name=b'SoundHandler\0', header=full(b'smhd', 0, 0, bytes(4)), entry=mp4a,
                rate=RATE, delta=1024, size=(0, 0), volume=0x100, samples=[bytes([0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c])] * N, sync=None)

class Bits:
    def __init__(self): self.bits = []
    def u(self, n, v): self.bits += [(v >> i) & 1 for i in range(n - 1, -1, -1)]
    def ue(self, v): n = (v + 1).bit_length(); self.u(n - 1, 0); self.u(n, v + 1)
    def align(self):
        while len(self.bits) % 8: self.bits.append(0)
    def nal(self, header):
        self.u(1, 1); self.align()  # rbsp_trailing_bits
        raw = bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))
        out, zeros = bytearray([header]), 0
        for b in raw:  # emulation prevention
            if zeros >= 2 and b <= 3: out.append(3); zeros = 0
            out.append(b); zeros = zeros + 1 if b == 0 else 0
        return bytes(out)

def video(rgb):
    W, H, FRAMES, GOP = 32, 18, 600, 60
    r, g, b = (int(rgb[i:i + 2], 16) / 255 for i in (0, 2, 4))
    y = round(16 + 65.481 * r + 128.553 * g + 24.966 * b)
    cb = round(128 - 37.797 * r - 74.203 * g + 112 * b)
    cr = round(128 + 112 * r - 93.786 * g - 18.214 * b)
    mbw, mbh = (W + 15) // 16, (H + 15) // 16
    sps = Bits(); sps.u(8, 66); sps.u(8, 0xC0); sps.u(8, 10); sps.ue(0)  # baseline, level 1.0, id 0
    sps.ue(0); sps.ue(2); sps.ue(1); sps.u(1, 0)  # max frame_num 16, POC type 2, 1 reference frame
    sps.ue(mbw - 1); sps.ue(mbh - 1); sps.u(1, 1); sps.u(1, 1)  # size in macroblocks, frames only
    sps.u(1, 1); sps.ue(0); sps.ue(0); sps.ue(0); sps.ue((mbh * 16 - H) // 2); sps.u(1, 0)  # crop; no VUI
    sps = sps.nal(0x67)
    pps = Bits(); pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0)
    pps.u(1, 0); pps.u(2, 0); pps.ue(0); pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.u(1, 0)
    pps = pps.nal(0x68)
    samples = []
    for n in range(FRAMES):
        s = Bits(); s.ue(0)
        if n % GOP == 0:  # IDR: every macroblock I_PCM of the colour
            s.ue(7); s.ue(0); s.u(4, 0); s.ue(n // GOP % 2); s.u(1, 0); s.u(1, 0); s.ue(0)
            for _ in range(mbw * mbh):
                s.ue(25); s.align(); [s.u(8, v) for v in [y] * 256 + [cb] * 64 + [cr] * 64]
            nal = s.nal(0x65)
        else:  # P: every macroblock skipped
            s.ue(5); s.ue(0); s.u(4, n % GOP % 16); s.u(1, 0); s.u(1, 0); s.u(1, 0); s.ue(0)
            s.ue(mbw * mbh)
            nal = s.nal(0x41)
        samples.append(struct.pack('>I', len(nal)) + nal)
    avcc = bytes([1, 66, 0xC0, 10, 0xFF, 0xE1]) + struct.pack('>H', len(sps)) + sps + bytes([1]) + struct.pack('>H', len(pps)) + pps
    avc1 = box(b'avc1', bytes(6) + struct.pack('>H', 1) + bytes(16) + struct.pack('>HHII', W, H, 0x480000, 0x480000)
               + bytes(4) + struct.pack('>H', 1) + bytes(32) + struct.pack('>Hh', 0x18, -1) + box(b'avcC', avcc))
    return dict(kind=b'vide', name=b'VideoHandler\0', header=full(b'vmhd', 0, 1, bytes(8)), entry=avc1,
                rate=1000, delta=1000, size=(W, H), volume=0, samples=samples, sync=range(1, FRAMES + 1, GOP))

def moov(t, offset):
    N = len(t['samples'])
    ms = N * t['delta'] * 1000 // t['rate']
    mvhd = full(b'mvhd', 0, 0, struct.pack('>IIII', 0, 0, 1000, ms) + struct.pack('>IH', 0x10000, 0x100) + bytes(10) + matrix + bytes(24) + struct.pack('>I', 2))
    tkhd = full(b'tkhd', 0, 7, struct.pack('>IIIII', 0, 0, 1, 0, ms) + bytes(8) + struct.pack('>HHHH', 0, 0, t['volume'], 0) + matrix
                + struct.pack('>II', t['size'][0] << 16, t['size'][1] << 16))
    mdhd = full(b'mdhd', 0, 0, struct.pack('>IIIIHH', 0, 0, t['rate'], N * t['delta'], 0x55c4, 0))
    hdlr = full(b'hdlr', 0, 0, struct.pack('>I', 0) + t['kind'] + bytes(12) + t['name'])
    sizes = {len(s) for s in t['samples']}
    stsz = struct.pack('>II', sizes.pop(), N) if len(sizes) == 1 else struct.pack('>II', 0, N) + b''.join(struct.pack('>I', len(s)) for s in t['samples'])
    stss = full(b'stss', 0, 0, struct.pack('>I', len(t['sync'])) + b''.join(struct.pack('>I', i) for i in t['sync'])) if t['sync'] else b''
    stbl = box(b'stbl', full(b'stsd', 0, 0, struct.pack('>I', 1) + t['entry'])
               + full(b'stts', 0, 0, struct.pack('>III', 1, N, t['delta'])) + stss
               + full(b'stsc', 0, 0, struct.pack('>IIII', 1, 1, N, 1))
               + full(b'stsz', 0, 0, stsz)
               + full(b'stco', 0, 0, struct.pack('>II', 1, offset)))
    minf = box(b'minf', t['header'] + box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1) + full(b'url ', 0, 1, b''))) + stbl)
    trak = box(b'trak', tkhd + box(b'mdia', mdhd + hdlr + minf))
    return box(b'moov', mvhd + trak)

track = video(sys.argv[3]) if len(sys.argv) > 3 else audio()
offset = len(ftyp) + len(moov(track, 0)) + 8
data = ftyp + moov(track, offset) + box(b'mdat', b''.join(track['samples']))
if len(sys.argv) > 2:
    size = int(sys.argv[2])
    if size < len(data) + 8: sys.exit('%d bytes do not fit in %d' % (len(data), size))
    data += box(b'free', bytes(size - len(data) - 8))
open(sys.argv[1], 'wb').write(data)
print(len(data))
