# Makes ad.mp4 (run: python3 make-ad-mp4.py ad.mp4), the ad creative that /vast/media/*.mp4 serves.
# Writes a small well-formed MP4: one AAC-LC audio track of 2584 frames (about 60 s at 44.1 kHz).
# The frames are silence-sized placeholders; the file only needs to parse.
import struct, sys
def box(t, p): return struct.pack('>I', 8 + len(p)) + t + p
def full(t, v, f, p): return box(t, bytes([v]) + f.to_bytes(3, 'big') + p)
N, SIZE, RATE = 2584, 6, 44100
matrix = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
ms = N * 1024 * 1000 // RATE
ftyp = box(b'ftyp', b'isom' + struct.pack('>I', 0x200) + b'isomiso2mp41')
def moov(offset):
    mvhd = full(b'mvhd', 0, 0, struct.pack('>IIII', 0, 0, 1000, ms) + struct.pack('>IH', 0x10000, 0x100) + bytes(10) + matrix + bytes(24) + struct.pack('>I', 2))
    tkhd = full(b'tkhd', 0, 7, struct.pack('>IIIII', 0, 0, 1, 0, ms) + bytes(8) + struct.pack('>HHHH', 0, 0, 0x100, 0) + matrix + struct.pack('>II', 0, 0))
    mdhd = full(b'mdhd', 0, 0, struct.pack('>IIIIHH', 0, 0, RATE, N * 1024, 0x55c4, 0))
    hdlr = full(b'hdlr', 0, 0, struct.pack('>I', 0) + b'soun' + bytes(12) + b'SoundHandler\0')
    dsi = bytes([0x05, 2, 0x12, 0x10])
    dcd = bytes([0x04, 13 + len(dsi), 0x40, 0x15, 0, 0, 0]) + struct.pack('>II', 128000, 128000) + dsi
    esd = bytes([0x03, 3 + len(dcd) + 3, 0, 1, 0]) + dcd + bytes([0x06, 1, 0x02])
    mp4a = box(b'mp4a', bytes(6) + struct.pack('>H', 1) + bytes(8) + struct.pack('>HHHHI', 2, 16, 0, 0, RATE << 16) + full(b'esds', 0, 0, esd))
    stbl = box(b'stbl', full(b'stsd', 0, 0, struct.pack('>I', 1) + mp4a)
               + full(b'stts', 0, 0, struct.pack('>III', 1, N, 1024))
               + full(b'stsc', 0, 0, struct.pack('>IIII', 1, 1, N, 1))
               + full(b'stsz', 0, 0, struct.pack('>II', SIZE, N))
               + full(b'stco', 0, 0, struct.pack('>II', 1, offset)))
    minf = box(b'minf', full(b'smhd', 0, 0, bytes(4)) + box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1) + full(b'url ', 0, 1, b''))) + stbl)
    trak = box(b'trak', tkhd + box(b'mdia', mdhd + hdlr + minf))
    return box(b'moov', mvhd + trak)
offset = len(ftyp) + len(moov(0)) + 8
data = ftyp + moov(offset) + box(b'mdat', bytes([0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c]) * N)
open(sys.argv[1], 'wb').write(data)
print(len(data))
