#!/usr/bin/env python3
"""Stand-in for the program's update server (outside code, not part of the program).

Serves the update descriptor apolloUpdate1.xml and the update archive it names on 127.0.0.1.
At start the archive is zipped from the folder files/ beside this script; --build sets the
build number the descriptor announces (default: the one in apolloUpdate1.xml).

    python3 stubs/update-server/serve.py [--port 8765] [--build N]

Then set updateLocation (Extras > Settings) to http://127.0.0.1:8765 .
"""
import argparse
import functools
import os
import re
import tempfile
import zipfile
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DESCRIPTOR = "apolloUpdate1.xml"


def prepare(folder, build):
    """Writes the descriptor and the archive it names into folder."""
    with open(os.path.join(HERE, DESCRIPTOR), encoding="utf-8") as f:
        descriptor = f.read()
    if build is not None:
        descriptor = re.sub(r"<build>\s*\d+\s*</build>", "<build>%d</build>" % build, descriptor)
    with open(os.path.join(folder, DESCRIPTOR), "w", encoding="utf-8") as f:
        f.write(descriptor)

    archive = re.search(r"<archive>\s*([^<]+?)\s*</archive>", descriptor).group(1)
    source = os.path.join(HERE, "files")
    with zipfile.ZipFile(os.path.join(folder, archive), "w", zipfile.ZIP_DEFLATED) as zf:
        for root, dirs, files in os.walk(source):
            dirs.sort()
            for name in sorted(dirs):
                path = os.path.join(root, name)
                zf.write(path, os.path.relpath(path, source).replace(os.sep, "/") + "/")
            for name in sorted(files):
                path = os.path.join(root, name)
                zf.write(path, os.path.relpath(path, source).replace(os.sep, "/"))
    return archive


def main():
    parser = argparse.ArgumentParser(description="Stand-in update server on 127.0.0.1")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--build", type=int, default=None, help="build number to announce")
    args = parser.parse_args()

    with tempfile.TemporaryDirectory(prefix="apollo-update-") as folder:
        archive = prepare(folder, args.build)
        handler = functools.partial(SimpleHTTPRequestHandler, directory=folder)
        with ThreadingHTTPServer(("127.0.0.1", args.port), handler) as server:
            print("Serving %s and %s on http://127.0.0.1:%d (updateLocation)"
                  % (DESCRIPTOR, archive, server.server_address[1]), flush=True)
            try:
                server.serve_forever()
            except KeyboardInterrupt:
                pass


if __name__ == "__main__":
    main()
