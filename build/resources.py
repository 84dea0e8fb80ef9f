#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars; their classes.jar (and libs/*.jar)
   go into target/classes, so that javac and the tests see them.
2. Pins every id that the first commit's R.java files hold (public.xml), compiles src/main/res together with
   the AARs' res with Debian's aapt into target/resources.ap_, and writes R.java for the packages that have
   none in src.
3. Debian's aapt (v1) needs attr as type 0x01, while the given ids put anim at 0x7f01 and attr at 0x7f03:
   the pins swap types 1 and 3, and this script swaps them back in resources.arsc, in every compiled XML and
   in the generated R.java files.
4. Writes com/android/tools/test_config.properties, through which Robolectric finds the resource apk.
Usage: resources.py <basedir> <targetdir>
"""
import glob
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
GENERATED_R = ['com.wellebex.template', 'com.wellebex.gmubase', 'com.wellebex.megmu',
               'com.wellebex.socialwechatgmu']
SWAP = {0x01: 0x03, 0x03: 0x01}


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in SWAP:
        return (v & 0xff00ffff) | (SWAP[(v >> 16) & 0xff] << 16)
    return v


def read_manifest_package(xml):
    m = re.search(r'package\s*=\s*"([^"]+)"', xml)
    return m.group(1) if m else None


def unpack_aars(target, classes):
    aars = []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, 'aar', name)
        stamp = os.path.join(out, '.stamp')
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            open(stamp, 'w').close()
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.endswith('.class') and not os.path.exists(os.path.join(classes, n)):
                            z.extract(n, classes)
        pkg = None
        man = os.path.join(out, 'AndroidManifest.xml')
        if os.path.exists(man):
            pkg = read_manifest_package(open(man, encoding='utf-8').read())
        rtxt = os.path.join(out, 'R.txt')
        size = os.path.getsize(rtxt) if os.path.exists(rtxt) else 0
        res = os.path.join(out, 'res')
        aars.append((name, pkg, res if os.path.isdir(res) else None, size))
    return aars


def given_ids(basedir):
    """(type, name) -> id of every resource that an R.java of the first commit holds."""
    ids = {}
    for f in glob.glob(os.path.join(basedir, 'src', 'main', 'java', '**', 'R.java'), recursive=True):
        kind = None
        for line in open(f, encoding='utf-8'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and kind and kind != 'styleable':
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources(folders):
    """(type, name) of the resources that the res folders define; a pin needs its resource."""
    found = {}
    tag = re.compile(r'<(string|color|dimen|style|attr|bool|integer|item|array|string-array|integer-array|plurals'
                     r'|drawable|fraction)\b[^>]*?\bname\s*=\s*"([^"]+)"([^>]*)>')
    for folder in folders:
        for sub in glob.glob(os.path.join(folder, '*')):
            kind = os.path.basename(sub).split('-')[0]
            for f in glob.glob(os.path.join(sub, '*')):
                if kind != 'values':
                    found[(kind, os.path.basename(f).split('.')[0])] = os.path.basename(f).split('.')[0]
                    continue
                for m in tag.finditer(open(f, encoding='utf-8').read()):
                    t, name = m.group(1), m.group(2)
                    if t == 'item':
                        tm = re.search(r'type\s*=\s*"([^"]+)"', m.group(0))
                        if not tm:
                            continue
                        t = tm.group(1)
                    elif t.endswith('array'):
                        t = 'array'
                    found[(t, name.replace('.', '_'))] = name
    return found


def write_pins(ids, folder):
    values = os.path.join(folder, 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), v in sorted(ids.items(), key=lambda e: e[1]):
            f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, swap_id(v)))
        f.write('</resources>\n')
    with open(os.path.join(values, 'pinned_ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name) in sorted(k for k in ids if k[0] == 'id'):
            f.write('    <item type="id" name="%s" />\n' % name)
        f.write('</resources>\n')


# ---- binary resource formats: swap type ids 1 and 3 back ----

def u16(b, o):
    return struct.unpack_from('<H', b, o)[0]


def u32(b, o):
    return struct.unpack_from('<I', b, o)[0]


def fix_value(b, o):
    """Res_value at o: size(2) res0(1) dataType(1) data(4)."""
    if b[o + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into('<I', b, o + 4, swap_id(u32(b, o + 4)))


def fix_ref(b, o):
    struct.pack_into('<I', b, o, swap_id(u32(b, o)))


def fix_table(b):
    pos = u16(b, 2)  # after ResTable_header
    while pos < len(b):
        ctype, hsize, size = u16(b, pos), u16(b, pos + 2), u32(b, pos + 4)
        if ctype == 0x0200:
            fix_package(b, pos, hsize, size)
        pos += size


def fix_package(b, start, hsize, size):
    type_strings = start + u32(b, start + 8 + 4 + 256)
    count = u32(b, type_strings + 8)
    offsets = type_strings + u16(b, type_strings + 2)
    if count >= 3:
        o1, o3 = u32(b, offsets), u32(b, offsets + 8)
        struct.pack_into('<I', b, offsets, o3)
        struct.pack_into('<I', b, offsets + 8, o1)
    pos = start + hsize
    end = start + size
    while pos < end:
        ctype, chsize, csize = u16(b, pos), u16(b, pos + 2), u32(b, pos + 4)
        if ctype in (0x0201, 0x0202):
            tid = b[pos + 8]
            if tid in SWAP:
                b[pos + 8] = SWAP[tid]
        if ctype == 0x0201:
            fix_type(b, pos, chsize)
        pos += csize


def fix_type(b, start, hsize):
    flags = b[start + 9]
    count = u32(b, start + 12)
    entries = start + u32(b, start + 16)
    for i in range(count):
        if flags & 0x01:  # sparse: uint16 idx, uint16 offset/4
            off = u16(b, start + hsize + i * 4 + 2) * 4
        else:
            off = u32(b, start + hsize + i * 4)
            if off == 0xffffffff:
                continue
        e = entries + off
        esize, eflags = u16(b, e), u16(b, e + 2)
        if eflags & 0x0001:  # map entry
            fix_ref(b, e + 8)  # parent
            n = u32(b, e + 12)
            m = e + esize
            for _ in range(n):
                fix_ref(b, m)
                fix_value(b, m + 4)
                m += 12
        else:
            fix_value(b, e + esize)


def fix_xml(b):
    if len(b) < 8 or u16(b, 0) != 0x0003:
        return False
    pos = u16(b, 2)
    while pos < len(b):
        ctype, hsize, size = u16(b, pos), u16(b, pos + 2), u32(b, pos + 4)
        if ctype == 0x0180:
            for o in range(pos + hsize, pos + size, 4):
                fix_ref(b, o)
        elif ctype == 0x0102:
            ext = pos + hsize
            astart, asize, acount = u16(b, ext + 8), u16(b, ext + 10), u16(b, ext + 12)
            for i in range(acount):
                fix_value(b, ext + astart + i * asize + 12)
        elif ctype == 0x0104:
            fix_value(b, pos + hsize + 4)
        pos += size
    return True


def fix_apk(apk):
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                fix_table(data)
            elif info.filename.endswith('.xml'):
                fix_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(tmp, apk)


def fix_r_java(folder):
    pattern = re.compile(r'0x7f0([13])([0-9a-fA-F]{4})')
    for f in glob.glob(os.path.join(folder, '**', 'R.java'), recursive=True):
        text = open(f, encoding='utf-8').read()
        text = pattern.sub(lambda m: '0x7f0%s%s' % ('3' if m.group(1) == '1' else '1', m.group(2)), text)
        open(f, 'w', encoding='utf-8').write(text)


def main():
    basedir, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    aars = unpack_aars(target, classes)

    pins = os.path.join(target, 'res-pins')
    shutil.rmtree(pins, ignore_errors=True)
    res = os.path.join(basedir, 'src', 'main', 'res')
    known = defined_resources([res] + [r for (_, _, r, _) in aars if r])
    write_pins({(k[0], known.get(k, k[1])): v for k, v in given_ids(basedir).items() if k[0] == 'id' or k in known},
               pins)

    rdir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    have_r = {os.path.relpath(os.path.dirname(f), os.path.join(basedir, 'src', 'main', 'java')).replace(os.sep, '.')
              for f in glob.glob(os.path.join(basedir, 'src', 'main', 'java', '**', 'R.java'), recursive=True)}
    packages = GENERATED_R[1:] + [p for (_, p, _, _) in aars if p]
    packages = [p for p in dict.fromkeys(packages) if p not in have_r]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK_RES, '-J', rdir, '-F', apk,
           '--custom-package', GENERATED_R[0], '--extra-packages', ':'.join(packages),
           '-S', pins]
    if os.path.isdir(res):
        cmd += ['-S', res]
    # a library's R.txt holds the symbols of the libraries it depends on: the larger, the higher in the chain
    for (_, _, r, _) in sorted(aars, key=lambda a: -a[3]):
        if r:
            cmd += ['-S', r]
    assets = os.path.join(basedir, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    proc = subprocess.run(cmd, capture_output=True, text=True)
    if proc.returncode != 0:
        sys.stderr.write(proc.stdout + proc.stderr)
        sys.exit(proc.returncode)
    fix_apk(apk)
    fix_r_java(rdir)

    config_dir = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % GENERATED_R[0])


if __name__ == '__main__':
    main()
