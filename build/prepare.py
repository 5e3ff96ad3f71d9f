#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path and has no resource compiler, so this script:
1. unpacks each AAR that Maven resolved (target/aars.txt) and copies its classes into
   target/classes, jetifying the few that still name the old support library;
2. rewrites the libraries' resources where Debian's aapt (v1, API 29) can't read them;
3. runs aapt over src/main/res and the libraries' res: the app's R, and target/resources.ap_
   with the compiled resources that Robolectric loads;
4. writes an R class for every library package, with the merged ids;
5. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile, glob

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
CLASSES = os.path.join(TARGET, 'classes')
WORK = os.path.join(TARGET, 'aar')
RSRC = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
# AARs built against the old support library: jetifier points them at AndroidX.
JETIFY = ('ucrop-', 'tokenautocomplete-', 'logger-')


def run(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return r.stdout


def aars():
    text = open(os.path.join(TARGET, 'aars.txt')).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')]


def jetify(paths):
    todo = [p for p in paths if os.path.basename(p).startswith(JETIFY)]
    outs = {p: os.path.join(WORK, 'jetified', os.path.basename(p)) for p in todo}
    missing = [p for p in todo if not os.path.exists(outs[p])]
    if missing:
        os.makedirs(os.path.join(WORK, 'jetified'), exist_ok=True)
        args = []
        for p in missing:
            args += [p, outs[p]]
        run(['java', '-cp', os.path.join(TARGET, 'jetifier', '*'),
             os.path.join(BASE, 'build', 'Jetify.java')] + args)
    return [outs.get(p, p) for p in paths]


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(WORK, name)
    stamp = os.path.join(out, '.unpacked')
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, 'w').close()
    # Every build, so classes that a clean-up removed come back.
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for e in z.infolist():
                n = e.filename
                if e.is_dir() or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')):
                    continue
                if not os.path.exists(os.path.join(CLASSES, n)):
                    z.extract(e, CLASSES)
    return out


# ---- resources that aapt v1 can't read ----

def framework_public():
    out = run(['aapt', 'dump', 'resources', FRAMEWORK])
    names = set()
    for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:(\w+)/(\w+): flags=0x40000000', out):
        names.add(m.group(1) + '/' + m.group(2))
    return names


def fix_values(text, known):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    # percent values are fractions to aapt
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+)%</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2%</item>', text)

    def styleable(m):
        seen = set()
        def attr(a):
            name = a.group(1)
            if name in seen or (name.startswith('android:') and 'attr/' + name[8:] not in known):
                return ''
            seen.add(name)
            if name.startswith('android:'):
                return '<attr name="%s"/>' % name
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0),
                      flags=re.S)
    text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)
    # style items and references that name framework resources newer than API 29
    text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if 'attr/' + m.group(1) in known else '', text, flags=re.S)
    return fix_refs(text, known)


MACROS = {}


def read_macros(libs):
    for f in glob.glob(os.path.join(WORK, '*', 'res', 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            MACROS[m.group(1)] = m.group(2).strip()


def fix_refs(text, known):
    for _ in range(3):
        text = re.sub(r'@macro/(\w+)', lambda m: MACROS.get(m.group(1), m.group(0)), text)
    def ref(m):
        kind, name = m.group(2), m.group(3)
        if kind + '/' + name in known:
            return m.group(0)
        return {'color': '#ff808080', 'dimen': '0dp'}.get(kind, m.group(0))
    return re.sub(r'(@android:(\w+)/(\w+))', lambda m: ref(m), text)


def fix_xml(text, known):
    # attributes newer than API 29, forward @id references
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if 'attr/' + m.group(1) in known else '', text)
    text = text.replace('"@id/', '"@+id/')
    return fix_refs(text, known)


def fixed_res(lib, known):
    src = os.path.join(lib, 'res')
    dst = os.path.join(lib, 'res-aapt')
    if os.path.exists(dst):
        return dst
    for root, _, files in os.walk(src):
        for f in files:
            p = os.path.join(root, f)
            q = os.path.join(dst, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(q), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(p, q)
                continue
            text = open(p, encoding='utf-8').read()
            folder = os.path.basename(root)
            text = fix_values(text, known) if folder.startswith('values') else fix_xml(text, known)
            open(q, 'w', encoding='utf-8').write(text)
    return dst


# ---- R classes ----

def read_symbols(path):
    values, styleables = {}, {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        jtype, rtype, name, value = parts
        if jtype == 'int[]':
            styleables[name] = value.strip()
        else:
            values[(rtype, name)] = value.strip()
    return values, styleables


def framework_attrs(android_all):
    out = run(['javap', '-constants', '-cp', android_all, 'android.R$attr'])
    return {m.group(1): int(m.group(2)) for m in
            re.finditer(r'public static final int (\w+) = (-?\d+);', out)}


def library_r(types, symbols, merged, fw):
    owner = None
    styleables = []
    for line in open(symbols):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        jtype, rtype, name = parts[:3]
        if jtype == 'int[]':
            owner = (name, [])
            styleables.append(owner)
        elif rtype == 'styleable':
            owner[1].append(name[len(owner[0]) + 1:])
        else:
            types.setdefault(rtype, {})[name] = '    public static int %s = %s;' % (
                name, merged.get((rtype, name), '0'))
    out = types.setdefault('styleable', {})
    for s, kids in styleables:
        ids = []
        for k in kids:
            if k.startswith('android_'):
                v = fw.get(k[8:])
            else:
                v = merged.get(('attr', k))
                v = int(v, 16) if v else None
            ids.append((v if v is not None else 0x7fffffff, k))
        ids.sort()
        out[s] = '    public static int[] %s = { %s };' % (s, ', '.join('0x%x' % v for v, _ in ids))
        for i, (_, k) in enumerate(ids):
            out[s + '_' + k] = '    public static int %s_%s = %d;' % (s, k, i)


def write_r(package, types):
    src = ['package %s;' % package, '', 'public final class R {']
    for rtype, fields in sorted(types.items()):
        if fields:
            src += ['  public static final class %s {' % rtype] + list(fields.values()) + ['  }']
    src.append('}')
    path = os.path.join(RSRC, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(src) + '\n')


def drop_stale_classes():
    """Classes of sources that are gone or now left out must not linger beside the AARs' classes."""
    for top in (os.path.join(BASE, 'src', 'main', 'java'), os.path.join(BASE, 'stubs', 'java')):
        for root, _, files in os.walk(top):
            for f in files:
                if f.endswith(('.java', '.kt')):
                    name = os.path.join(CLASSES, os.path.relpath(root, top), f.rsplit('.', 1)[0])
                    for c in glob.glob(name + '.class') + glob.glob(name + '$*.class') + glob.glob(name + 'Kt.class'):
                        os.remove(c)


def main():
    android_all = sys.argv[1]
    os.makedirs(CLASSES, exist_ok=True)
    drop_stale_classes()
    libs = [unpack(a) for a in jetify(aars())]
    known = framework_public()
    read_macros(libs)
    res = [fixed_res(l, known) for l in libs
           if os.path.isdir(os.path.join(l, 'res')) and os.listdir(os.path.join(l, 'res'))]
    shutil.rmtree(RSRC, ignore_errors=True)
    os.makedirs(RSRC)
    symbols = os.path.join(TARGET, 'r-symbols')
    os.makedirs(symbols, exist_ok=True)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', RSRC, '-F', apk, '-S', APP_RES]
    for r in res:
        cmd += ['-S', r]
    cmd += ['--output-text-symbols', symbols]
    run(cmd)
    merged, _ = read_symbols(os.path.join(symbols, 'R.txt'))
    fw = framework_attrs(android_all)
    app = 'com.lorvebex.android'
    packages = {}
    for l in libs:
        sym = os.path.join(l, 'R.txt')
        man = os.path.join(l, 'AndroidManifest.xml')
        if not os.path.exists(sym) or os.path.getsize(sym) == 0 or not os.path.exists(man):
            continue
        package = re.search(r'package="([^"]+)"', open(man).read()).group(1)
        if package != app:
            library_r(packages.setdefault(package, {}), sym, merged, fw)
    for package, types in packages.items():
        write_r(package, types)
    props = os.path.join(CLASSES, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    open(props, 'w').write('android_resource_apk=%s\nandroid_merged_manifest=%s\n' % (apk, MANIFEST))


if __name__ == '__main__':
    main()
