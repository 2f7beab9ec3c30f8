#!/usr/bin/env python3
# Stands in for the app's outside servers: the catalogue servers (primary and backup list hosts serving
# list_ru.zip / list_en.zip), the radio stream servers (ICY metadata) and the station logo server.
# Local use only: binds 127.0.0.1. Usage: python3 stand_in_server.py [--port 8765]
import argparse
import io
import json
import math
import os
import re
import struct
import sys
import time
import zipfile
import zlib
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
LIST_PATH = re.compile(r"^/(primary|backup)/list/list_(ru|en)/list_\2\.zip$")
STREAM_PATH = re.compile(r"^/stream/(.+)-(hi|med|low)$")
LOGO_PATH = re.compile(r"^/logo/(\d+)\.png$")
RATE = 16000  # audio bytes per second
METAINT = 8192
# one silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, stereo, 417 bytes, empty side info and data
FRAME = b"\xff\xfb\x90\x00" + b"\x00" * 413
AUDIO = FRAME * (METAINT // len(FRAME) + 2)


def data_files():
    return [os.path.join(DATA_DIR, "list_%s.json" % lang) for lang in ("ru", "en")]


def catalogue_text(lang, base):
    with open(os.path.join(DATA_DIR, "list_%s.json" % lang), encoding="utf-8") as f:
        return f.read().replace("{base}", base)


def station_slugs(base):
    stations = json.loads(catalogue_text("ru", base))["stations"]
    return {s["stream"].rsplit("/", 1)[1] for s in stations}


def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def meta_block(title):
    if title is None:
        return b"\x00"
    text = ("StreamTitle='%s';" % title).encode("utf-8")
    length = math.ceil(len(text) / 16)
    return bytes([length]) + text.ljust(length * 16, b"\x00")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))

    def send_body(self, content_type, body, extra=()):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for key, value in extra:
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urlsplit(self.path).path
        base = "http://127.0.0.1:%d" % self.server.server_address[1]
        if path == "/health":
            return self.send_body("text/plain", b"ok")
        m = LIST_PATH.match(path)
        if m:
            return self.send_catalogue(m.group(2), base)
        m = LOGO_PATH.match(path)
        if m:
            uid = int(m.group(1))
            return self.send_body("image/png", png(48, 48, (40 + uid * 53 % 160, 90 + uid * 31 % 120, 150)))
        m = STREAM_PATH.match(path)
        if m and m.group(1) in station_slugs(base):
            return self.send_stream()
        self.send_error(404)

    def send_catalogue(self, lang, base):
        mtime = max(os.path.getmtime(f) for f in data_files())
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as zf:
            info = zipfile.ZipInfo("list_%s.json" % lang, time.localtime(mtime)[:6])
            info.compress_type = zipfile.ZIP_DEFLATED
            zf.writestr(info, catalogue_text(lang, base).encode("utf-8"))
        self.send_body("application/zip", buf.getvalue(),
                       [("Last-Modified", formatdate(mtime, usegmt=True))])

    def send_stream(self):
        icy = self.headers.get("Icy-MetaData", "").strip() == "1"
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        if icy:
            self.send_header("icy-metaint", str(METAINT))
        self.end_headers()
        start, sent, offset, last_title = time.time(), 0, 0, None
        try:
            while True:
                self.wfile.write(AUDIO[offset:offset + METAINT])
                offset = (offset + METAINT) % len(FRAME)
                sent += METAINT
                if icy:
                    n = int(time.time() / 2) % 3 + 1
                    title = "Artist %d - Song %d" % (n, n)
                    self.wfile.write(meta_block(None if title == last_title else title))
                    last_title = title
                self.wfile.flush()
                time.sleep(max(0.0, start + sent / RATE - time.time()))
        except (BrokenPipeError, ConnectionResetError):
            pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    sys.stderr.write("stand-in server on http://127.0.0.1:%d\n" % port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
