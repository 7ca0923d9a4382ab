# Stand-in for the club's karaoke console (Wi-Fi discovery and its TLS command link), for local runs and tests.
"""Stand-in karaoke console for the karaoke-club guest app.

Usage:
    python3 stubs/console/console.py [--host 127.0.0.1] [--name NAME] [--pin 1234] [--tables 24] [--seats 4]
                                     [--blacklist CODE,...] [--missing CODE,...]

Listens on the given loopback address, on the ports the app uses: UDP 5353 (discovery) and TLS 27021
(the command link). Prints exactly one line to stdout when ready:

    console listening on <host>

and serves until killed. Python 3 standard library; the TLS certificate is made at start with the
machine's openssl (self-signed, for the host address).

Reaching it: the app sends its discovery datagram to the Wi-Fi broadcast address (built from the
device's DHCP address and netmask), so the host points the device's DHCP info at <host> with
netmask 255.255.255.255; the discovery reply names <host> as the console's ip, which the app then
connects to (manual entry of <host> works too). Several consoles can run at once on different
127.x.y.z addresses.

Discovery: {"method": "request"} -> {"result":{"name","ip","type":"pro2"}} to the sender.
Link: the client's JSON objects arrive back to back with no delimiter; each answer is one JSON object
and a newline, in one write. Answers (keyed by the request's method):
    ping                       {"id":"ping","result":"pong"}
    get_table_count            {"id":"get_table_count","count":<tables>}
    is_authorization_required  {"id":..,"result":true while a PIN is set}
    check_pin                  {"id":..,"result":pin matches}
    set_info {table}           {"id":..,"result":"ok"|"overcrowded" (table holds <seats> other devices)
                                |"Table number N is out of range"}; seats the device (udid) at the table
    get_queue_data             {"id":..,"result":[{"code","table","back","crazy","temp","tone","time","type"}]}
                               (time: minutes until the song starts, 0 for the one playing)
    add_to_queue / change_in_queue / remove_from_queue
                               {"id":<request id>,"result":{"status":"add"|"change"|"remove","code","pitch","temp"}}
                               or {"status":"deny","reason":"autoDeny"} (already queued at that table) |
                               {"error":"song_in_blacklist"|"song_missing","code"} (add or change to a song
                               of --blacklist / --missing) | {"status":"deny","code","pitch","temp"} (the
                               song to change is not queued) | {"reason":"not_in_queue"} (the song to
                               remove is not queued); after a change every other device gets
                               {"params":null} (re-read the queue); when the first song (the one
                               playing) is another, every device gets
                               {"method":"set_currently_playing","params":{"code"}}
    send_message {from,to,text}
                               {"id":<request id>,"result":{from,to,text}} to the sender, and
                               {"id":"receive_message","method":"receive_message","params":{from,to,text}}
                               to each device seated at table <to>
    receive_message (ack)      marks the message delivered; no answer
"""

import argparse
import codecs
import json
import os
import socket
import ssl
import subprocess
import sys
import tempfile
import threading

UDP_PORT = 5353
TLS_PORT = 27021
SONG_MINUTES = 4


class Link:
    """One connected device."""

    def __init__(self, sock):
        self.sock = sock
        self.write_lock = threading.Lock()
        self.udid = None
        self.table = None

    def send(self, obj):
        data = (json.dumps(obj, ensure_ascii=False, separators=(",", ":")) + "\n").encode("utf-8")
        with self.write_lock:
            try:
                self.sock.sendall(data)
            except OSError:
                pass


class Console:

    def __init__(self, pin, tables, seats, blacklist=(), missing=()):
        self.pin = pin
        self.blacklist = set(blacklist)
        self.missing = set(missing)
        self.tables = tables
        self.seats = seats
        self.lock = threading.RLock()
        self.links = []
        self.seated = {}  # device -> table
        self.queue = []  # entries in playing order
        self.chat = []  # {"from","to","text","delivered"}

    def queue_data(self):
        result = []
        for position, entry in enumerate(self.queue):
            result.append({"code": entry["code"], "table": str(entry["table"]), "back": 0, "crazy": 0,
                           "temp": entry["temp"], "tone": entry["tone"], "time": float(position * SONG_MINUTES),
                           "type": "PRO"})
        return result

    def find(self, table, code, temp, tone):
        for entry in self.queue:
            if (entry["table"], entry["code"], entry["temp"], entry["tone"]) == (table, code, temp, tone):
                return entry
        return None

    def order(self, method, p):
        table, code, temp, tone = p.get("table"), p.get("code"), p.get("temp"), p.get("tone")
        if method != "remove_from_queue" and code in self.blacklist:
            return {"error": "song_in_blacklist", "code": code}
        if method != "remove_from_queue" and code in self.missing:
            return {"error": "song_missing", "code": code}
        if method == "add_to_queue":
            if any(e["table"] == table and e["code"] == code for e in self.queue):
                return {"status": "deny", "reason": "autoDeny"}
            self.queue.append({"table": table, "code": code, "temp": temp, "tone": tone,
                               "song": p.get("song"), "artist": p.get("artist")})
            status = "add"
        elif method == "change_in_queue":
            entry = self.find(table, p.get("ocode"), p.get("otemp"), p.get("otone"))
            if entry is None:
                return {"status": "deny", "code": code, "pitch": tone, "temp": temp}
            entry.update(code=code, temp=temp, tone=tone, song=p.get("song"), artist=p.get("artist"))
            status = "change"
        else:
            entry = self.find(table, code, temp, tone)
            if entry is None:
                return {"reason": "not_in_queue"}
            self.queue.remove(entry)
            status = "remove"
        return {"status": status, "code": code, "pitch": tone, "temp": temp}

    def handle(self, link, req):
        method = req.get("method")
        p = req.get("params") if isinstance(req.get("params"), dict) else {}
        link.udid = req.get("udid", link.udid)
        device = link.udid or id(link)
        with self.lock:
            if method == "ping":
                link.send({"id": "ping", "result": "pong"})
            elif method == "get_table_count":
                link.send({"id": method, "count": self.tables})
            elif method == "is_authorization_required":
                link.send({"id": method, "result": bool(self.pin)})
            elif method == "check_pin":
                link.send({"id": method, "result": p.get("pin") == self.pin})
            elif method == "set_info":
                table = p.get("table")
                if not isinstance(table, int) or not 1 <= table <= self.tables:
                    result = "Table number %s is out of range 1..%d" % (table, self.tables)
                elif sum(1 for d, t in self.seated.items() if t == table and d != device) >= self.seats:
                    result = "overcrowded"
                else:
                    self.seated[device] = table
                    link.table = table
                    result = "ok"
                link.send({"id": method, "result": result})
            elif method == "get_queue_data":
                link.send({"id": method, "result": self.queue_data()})
            elif method in ("add_to_queue", "change_in_queue", "remove_from_queue"):
                playing = self.queue[0] if self.queue else None
                result = self.order(method, p)
                link.send({"id": req.get("id"), "result": result})
                if result.get("status") not in (None, "deny"):
                    for other in self.links:
                        if other is not link:
                            other.send({"params": None})
                if self.queue and self.queue[0] is not playing:
                    for each in self.links:
                        each.send({"method": "set_currently_playing", "params": {"code": self.queue[0]["code"]}})
            elif method == "send_message":
                message = {"from": str(p.get("from")), "to": str(p.get("to")), "text": p.get("text")}
                self.chat.append(dict(message, delivered=False))
                link.send({"id": req.get("id"), "result": message})
                for other in self.links:
                    if other is not link and str(other.table) == message["to"]:
                        other.send({"id": "receive_message", "method": "receive_message", "params": message})
            elif method == "receive_message":
                r = req.get("result") or {}
                for message in self.chat:
                    if (message["from"], message["to"], message["text"]) == (r.get("from"), r.get("to"), r.get("text")):
                        message["delivered"] = True

    def serve_link(self, sock):
        link = Link(sock)
        with self.lock:
            self.links.append(link)
        decoder = json.JSONDecoder()
        text = codecs.getincrementaldecoder("utf-8")(errors="replace")
        buffer = ""
        try:
            while True:
                data = sock.recv(65536)
                if not data:
                    break
                buffer += text.decode(data)
                # Requests come back to back with no delimiter: take each complete object.
                while True:
                    buffer = buffer.lstrip()
                    try:
                        req, end = decoder.raw_decode(buffer)
                    except ValueError:
                        break
                    buffer = buffer[end:]
                    if isinstance(req, dict):
                        self.handle(link, req)
        except OSError:
            pass
        finally:
            with self.lock:
                self.links.remove(link)
            sock.close()


def serve_discovery(host, name):
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind((host, UDP_PORT))

    def loop():
        while True:
            data, sender = udp.recvfrom(2048)
            try:
                request = json.loads(data.decode("utf-8"))
            except ValueError:
                continue
            if isinstance(request, dict) and request.get("method") == "request":
                reply = {"result": {"name": name, "ip": host, "type": "pro2"}}
                udp.sendto(json.dumps(reply).encode("utf-8"), sender)

    threading.Thread(target=loop, daemon=True).start()


def tls_context(host):
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    with tempfile.TemporaryDirectory() as folder:
        key, cert = os.path.join(folder, "key.pem"), os.path.join(folder, "cert.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1",
                        "-nodes", "-days", "30", "-subj", "/CN=" + host, "-keyout", key, "-out", cert],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        context.load_cert_chain(cert, key)
    return context


def main(argv=None):
    parser = argparse.ArgumentParser(description="Stand-in karaoke console for the karaoke-club guest app.")
    parser.add_argument("--host", default="127.0.0.1", help="loopback address to listen on")
    parser.add_argument("--name", default="Club console", help="name given in the discovery reply")
    parser.add_argument("--pin", default="1234", help="PIN the console asks for (empty: none)")
    parser.add_argument("--tables", type=int, default=24, help="number of tables")
    parser.add_argument("--seats", type=int, default=4, help="devices one table takes")
    codes = lambda text: [int(code) for code in text.split(",") if code]
    parser.add_argument("--blacklist", type=codes, default=[], help="song codes the club does not allow")
    parser.add_argument("--missing", type=codes, default=[], help="song codes the console does not have")
    args = parser.parse_args(argv)

    console = Console(args.pin, args.tables, args.seats, args.blacklist, args.missing)
    context = tls_context(args.host)
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind((args.host, TLS_PORT))
    server.listen()
    serve_discovery(args.host, args.name)
    sys.stdout.write("console listening on %s\n" % args.host)
    sys.stdout.flush()

    def accept(raw):
        try:
            sock = context.wrap_socket(raw, server_side=True)
        except (OSError, ssl.SSLError):
            raw.close()
            return
        console.serve_link(sock)

    try:
        while True:
            raw, _ = server.accept()
            threading.Thread(target=accept, args=(raw,), daemon=True).start()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
