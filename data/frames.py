#!/usr/bin/env python3
"""Writes src/main/resources/frames.bin and the placeholder images from data/frames.txt.

frames.bin holds the frame sets of types 0..30 in order, each in FrameData.load's format. Every
frame is a flat colour block (plus a small dark block on its front side, so that facing shows);
the blocks of all sets that draw from one image are laid out in that image, one row per set.
Tile images are grids of flat 16x16 cells. Run it from anywhere: python3 data/frames.py
"""
import os, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "resources")
# FrameData.remapSequence: the image each type draws from.
IMAGE_OF = {0: 1, 29: 1, 1: 8, 2: 9, 13: 9, 14: 9, 3: 10, 27: 10, 4: 11, 15: 11, 5: 12, 11: 12,
            6: 13, 12: 13, 7: 14, 8: 15, 9: 16, 10: 17, 16: 4, 17: 4, 23: 4, 24: 4, 26: 4, 22: 4,
            18: 5, 19: 7, 20: 19, 25: 19, 21: 2, 28: 18, 30: 20}
EYE = 3


def colour(text, shade=0):
    v = int(text, 16)
    rgb = [(v >> 16) & 255, (v >> 8) & 255, v & 255]
    return tuple(max(0, min(255, c + shade)) for c in rgb) + (255,)


def parse(path):
    sets, images, tiles, current = {}, {}, {}, None
    for raw in open(path):
        words = raw.split("#")[0].split()
        if not words:
            continue
        key, rest = words[0], words[1:]
        if key == "image":
            images[int(rest[0])] = rest[1]
        elif key == "tiles":
            current = {"index": int(rest[0]), "size": (int(rest[1]), int(rest[2])), "fill": rest[3],
                       "cells": {}}
            tiles[current["index"]] = current
        elif key == "cell":
            current["cells"][(int(rest[0]), int(rest[1]))] = (int(rest[2]), int(rest[3]), rest[4])
        elif key == "set":
            current = {"type": int(rest[0]), "colour": rest[2], "frames": [], "anims": []}
            sets[current["type"]] = current
        elif key == "frame":
            current["frames"].append(frame(rest))
        elif key == "anim":
            current["anims"].append(anim(rest))
        else:
            raise SystemExit("unknown line: " + raw)
    return sets, images, tiles


def frame(words):
    if words == ["none"]:
        return None
    w, h = (int(v) for v in words[0].split("x"))
    f = {"w": w, "h": h, "at": (-(w // 2), -h), "box": (0, 0, 0, 0)}
    i = 1
    while i < len(words):
        if words[i] == "box" and words[i + 1] == "body":
            f["box"] = "body"
            i += 2
            continue
        if words[i] == "at":
            f["at"] = (int(words[i + 1]), int(words[i + 2]))
            i += 3
            continue
        f[words[i]] = tuple(int(v) for v in words[i + 1:i + 5])
        i += 5
    f.setdefault("hit", (-(w // 2), -h, w, h))
    if f["box"] == "body":
        f["box"] = f["hit"]
    return f


def anim(words):
    steps, presets, i = [], {}, 0
    while i < len(words):
        if ":" in words[i]:
            frame_index, ticks = words[i].split(":")
            steps.append((int(frame_index), int(ticks)))
            i += 1
        else:
            presets[words[i]] = int(words[i + 1])
            i += 2
    return steps, presets


def png(path, width, height, pixels):
    rows = b"".join(b"\0" + b"".join(struct.pack("4B", *pixels[y * width + x]) for x in range(width))
                    for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
                  + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def main():
    sets, images, tiles = parse(os.path.join(ROOT, "data", "frames.txt"))
    layouts = {}  # image index -> list of (x, y, w, h, rgba)
    binary = b""
    for t in range(31):
        s = sets[t]
        index = IMAGE_OF[t]
        if index not in layouts:
            # sets that draw from a tile image are laid out below its cells
            below = tiles[index]["size"][1] if index in tiles else 0
            layouts[index] = [(0, below, EYE, EYE, (24, 24, 24, 255))]
        blocks = layouts[index]
        top = max(b[1] + b[3] for b in blocks)
        eye = blocks[0][:2]
        x, rects, frames = EYE, [], []
        for n, f in enumerate(s["frames"]):
            if f is None:
                frames.append(([], (0, 0, 0, 0), (0, 0, 0, 0)))
                continue
            rects.append((x, top, f["w"], f["h"]))
            blocks.append((x, top, f["w"], f["h"], colour(s["colour"], 24 * (n % 3) - 24)))
            commands = [(len(rects) - 1, 0, f["at"][0], f["at"][1])]
            if f["w"] >= 8 and f["h"] >= 8:
                commands.append((-1, 0, f["at"][0] + f["w"] - EYE - 2, f["at"][1] + 2))
            frames.append((commands, f["hit"], f["box"]))
            x += f["w"]
        # the shared dark block comes last among the set's rectangles
        rects.append(eye + (EYE, EYE))
        out = struct.pack(">BH", t, len(rects)) + b"".join(struct.pack(">4H", *r) for r in rects)
        out += struct.pack(">H", len(frames))
        for commands, hit, box in frames:
            out += struct.pack(">BB", len(commands), 3)
            for r, flip, dx, dy in commands:
                out += struct.pack(">BBbb", r % len(rects), flip, dx, dy)
            out += struct.pack(">4b", *hit) + struct.pack(">4b", *box)
        out += struct.pack(">H", len(s["anims"]))
        for steps, presets in s["anims"]:
            out += struct.pack(">B", len(steps)) + b"".join(struct.pack(">BB", *p) for p in steps)
            bits = [k in presets for k in ("sx", "sy", "ax", "ay")]
            out += struct.pack(">B", sum(1 << i for i, b in enumerate(bits) if b))
            for k in ("sx", "sy", "ax", "ay"):
                if k in presets:
                    out += struct.pack(">H", presets[k] & 0xffff)
        binary += out
    with open(os.path.join(OUT, "frames.bin"), "wb") as f:
        f.write(binary)

    for index, t in tiles.items():
        width, height = t["size"]
        cells = [(0, 0, width, height, colour(t["fill"]))]
        cells += [(cx, cy, cw, ch, colour(rgb)) for (cx, cy), (cw, ch, rgb) in t["cells"].items()]
        layouts[index] = cells + layouts.get(index, [])
    for index, blocks in layouts.items():
        width = max(b[0] + b[2] for b in blocks)
        height = max(b[1] + b[3] for b in blocks)
        pixels = [(0, 0, 0, 0)] * (width * height)
        for bx, by, bw, bh, rgba in blocks:
            for y in range(by, by + bh):
                pixels[y * width + bx:y * width + bx + bw] = [rgba] * bw
        png(os.path.join(OUT, images[index]), width, height, pixels)


if __name__ == "__main__":
    main()
