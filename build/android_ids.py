"""Pins the committed R.java ids for aapt v1 and checks the ids aapt gave.

pin R.java DUMP OUTDIR : writes public.xml and ids.xml from the committed R and the resources that
                         exist (DUMP is `aapt dump resources` of a first pass); every other type gets a
                         free type id >= 2, type 1 stays empty (aapt v1 wants attr first otherwise).
check R.java DUMP R.txt: every committed id that has a resource must have its value, and every
                         committed styleable index must be aapt's.
"""
import re
import sys
from xml.sax.saxutils import quoteattr


def committed(path):
    res, styleable, cls = {}, {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r"static int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and cls:
            (styleable if cls == "styleable" else res)[(cls, m.group(1))] = int(m.group(2), 16)
    return res, styleable


def dumped(path):
    found = {}
    for line in open(path, encoding="utf-8", errors="replace"):
        m = re.search(r"spec resource (0x[0-9a-f]+) [\w.]+:(\w+)/(\S+?):", line)
        if m:
            found[(m.group(2), m.group(3).replace(".", "_"))] = (m.group(3), int(m.group(1), 16))
    return found


def pin(rjava, dump, out):
    res, _ = committed(rjava)
    found = dumped(dump)
    app_types = {t: (i >> 16) & 0xFF for (t, _), i in res.items()}
    pub, ids, missing = [], [], 0
    for (t, field), i in sorted(res.items(), key=lambda kv: kv[1]):
        if t == "id":
            ids.append(field)
            pub.append((t, field, i))
        elif (t, field) in found:
            pub.append((t, found[(t, field)][0], i))
        else:
            missing += 1
    pinned_types = {t for t, _, _ in pub}
    used = set(app_types.values()) | {1}
    free = (n for n in range(2, 0xFF) if n not in used)
    for t in sorted({t for t, _ in found}):
        if t in pinned_types:
            continue
        name = min(n for (tt, _), (n, _) in found.items() if tt == t)
        if t in app_types:
            entries = {i & 0xFFFF for (tt, _), i in res.items() if tt == t}
            entry = next(e for e in range(0x10000) if e not in entries)
            pub.append((t, name, 0x7F000000 | app_types[t] << 16 | entry))
        else:
            pub.append((t, name, 0x7F000000 | next(free) << 16))
    with open(f"{out}/public.xml", "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for t, name, i in pub:
            f.write(f'  <public type="{t}" name={quoteattr(name)} id="0x{i:08x}"/>\n')
        f.write("</resources>\n")
    with open(f"{out}/ids.xml", "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for name in ids:
            f.write(f'  <item type="id" name="{name}"/>\n')
        f.write("</resources>\n")
    print(f"android_ids: {len(pub)} ids pinned; {missing} committed R entries have no resource yet")


def check(rjava, dump, rtxt):
    res, styleable = committed(rjava)
    found = dumped(dump)
    bad = [f"{t}/{f}: R.java 0x{i:08x}, aapt 0x{found[(t, f)][1]:08x}"
           for (t, f), i in res.items() if (t, f) in found and found[(t, f)][1] != i]
    got = {}
    for line in open(rtxt, encoding="utf-8"):
        p = line.split()
        if len(p) == 4 and p[0] == "int" and p[1] == "styleable":
            got[p[2]] = int(p[3], 0)
    bad += [f"styleable/{f}: R.java {i}, aapt {got.get(f)}"
            for (_, f), i in styleable.items() if f in got and got[f] != i]
    if bad:
        sys.exit("android_ids: ids differ from the committed R:\n  " + "\n  ".join(bad))


if __name__ == "__main__":
    {"pin": pin, "check": check}[sys.argv[1]](*sys.argv[2:])
