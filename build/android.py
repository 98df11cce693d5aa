#!/usr/bin/env python3
"""The Android part of the Maven build (no Android SDK here; Debian's aapt2 links the resources).

unpack LIBS_TARGET
    Each AAR in LIBS_TARGET/aars: classes.jar and libs/*.jar into LIBS_TARGET/classes; res/, R.txt
    and the manifest into LIBS_TARGET/aar/NAME/, res compiled by aapt2 into LIBS_TARGET/aar/NAME.flata.
link APP_TARGET LIBS_TARGET R_JAVA MANIFEST RES_DIR
    Links the app's res over the libraries' into APP_TARGET/resources.ap_ with the ids of R_JAVA
    (--stable-ids), fails when an R_JAVA resource came out with another id, writes an R class per
    library package into APP_TARGET/generated-sources/r and Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit(f"android.py: {' '.join(cmd)} failed:\n{r.stdout}{r.stderr}")


def unpack(target):
    classes, out = f"{target}/classes", f"{target}/aar"
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(os.listdir(f"{target}/aars")):
        name = aar[:-4]
        flata = f"{out}/{name}.flata"
        if os.path.exists(f"{out}/{name}/done"):
            continue
        lib = f"{out}/{name}"
        shutil.rmtree(lib, ignore_errors=True)
        os.makedirs(lib)
        with zipfile.ZipFile(f"{target}/aars/{aar}") as z:
            for e in z.namelist():
                if e == "classes.jar" or (e.startswith("libs/") and e.endswith(".jar")):
                    z.extract(e, lib)
                    with zipfile.ZipFile(f"{lib}/{e}") as j:
                        j.extractall(classes, [n for n in j.namelist() if not n.endswith("module-info.class")])
                elif e.startswith("res/") or e in ("R.txt", "AndroidManifest.xml"):
                    z.extract(e, lib)
        if os.path.isdir(f"{lib}/res"):
            run("aapt2", "compile", "--dir", f"{lib}/res", "-o", flata)
        open(f"{lib}/done", "w").close()


def r_txt(path):
    """R.txt lines 'int[] styleable Foo { 0x1, 0x2 }' / 'int attr bar 0x7f010000' -> {(type, name): (jtype, value)}."""
    syms = {}
    for line in open(path):
        p = line.split(None, 3)
        if len(p) == 4:
            syms[(p[1], p[2])] = (p[0], p[3].strip())
    return syms


def link(app, libs, r_java, manifest, res):
    os.makedirs(app, exist_ok=True)
    # R.java's fields -> aapt2 stable ids: style Theme_EmulScanner is the resource Theme.EmulScanner
    pinned, kind = {}, None
    for line in open(r_java):
        m = re.search(r"public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and kind:
            name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
            pinned[(kind, name)] = (m.group(1), int(m.group(2), 16))
    pkg = re.search(r"^package ([\w.]+);", open(r_java).read(), re.M).group(1)
    with open(f"{app}/stable-ids.txt", "w") as f:
        for (kind, name), (_, v) in pinned.items():
            f.write(f"{pkg}:{kind}/{name} = 0x{v:08x}\n")

    aars = f"{libs}/aar"
    names = sorted((n for n in os.listdir(aars) if os.path.isdir(f"{aars}/{n}")),
                   key=lambda n: (n.startswith("com.google.android.material"), n))  # material last of the libraries
    cmd = ["aapt2", "link", "--manifest", manifest, "-I", f"{libs}/android-all-14.jar",
           "--auto-add-overlay", "--stable-ids", f"{app}/stable-ids.txt",
           "--output-text-symbols", f"{app}/R.txt", "-o", f"{app}/resources.ap_"]
    cmd += [a for n in names if os.path.exists(f"{aars}/{n}.flata") for a in ("-R", f"{aars}/{n}.flata")]
    if os.path.isdir(res):
        run("aapt2", "compile", "--dir", res, "-o", f"{app}/res.flata")
        cmd += ["-R", f"{app}/res.flata"]  # last: the app's own resources win
    run(*cmd)

    syms = r_txt(f"{app}/R.txt")  # names as Java fields: Theme_EmulScanner
    bad = [f"R.{k}.{f}: R.java 0x{v:08x}, linked {syms[(k, f)][1]}"
           for (k, _), (f, v) in pinned.items() if (k, f) in syms and int(syms[(k, f)][1], 16) != v]
    if bad:
        sys.exit("android.py: resources linked with ids other than R.java's (keep R.java's ids):\n  " + "\n  ".join(bad))
    if os.path.exists(f"{app}/missing-resources.txt"):
        os.remove(f"{app}/missing-resources.txt")
    missing = [f"R.{k}.{f}" for (k, _), (f, _) in pinned.items() if (k, f) not in syms]
    if missing:
        open(f"{app}/missing-resources.txt", "w").write("\n".join(missing) + "\n")
        print(f"android.py: {len(missing)} R.java fields have no resource in res: see {app}/missing-resources.txt")

    # An R class per library package: its own R.txt's symbols with this link's ids
    classes = {}
    for n in names:
        if not os.path.exists(f"{aars}/{n}/R.txt") or not os.path.exists(f"{aars}/{n}/AndroidManifest.xml"):
            continue
        lib_pkg = re.search(r'package="([\w.]+)"', open(f"{aars}/{n}/AndroidManifest.xml").read()).group(1)
        for key, (jtype, value) in r_txt(f"{aars}/{n}/R.txt").items():
            classes.setdefault(lib_pkg, {}).setdefault(key[0], {})[key[1]] = (jtype, syms.get(key, (jtype, value))[1])
    gen = f"{app}/generated-sources/r"
    shutil.rmtree(gen, ignore_errors=True)
    for lib_pkg, kinds in classes.items():
        if lib_pkg == pkg:
            continue
        os.makedirs(f"{gen}/{lib_pkg.replace('.', '/')}")
        with open(f"{gen}/{lib_pkg.replace('.', '/')}/R.java", "w") as f:
            f.write(f"package {lib_pkg};\n\npublic final class R {{\n")
            for kind, fields in sorted(kinds.items()):
                f.write(f"  public static final class {kind} {{\n")
                for name, (jtype, value) in sorted(fields.items()):
                    f.write(f"    public static final {jtype} {name} = {value};\n")
                f.write("  }\n")
            f.write("}\n")

    # Robolectric 4.18 reads this from the test class path
    props = f"{app}/test-classes/com/android/tools"
    os.makedirs(props, exist_ok=True)
    with open(f"{props}/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath(manifest)}\n"
                f"android_resource_apk={os.path.abspath(app)}/resources.ap_\n"
                f"android_custom_package={pkg}\n")


if __name__ == "__main__":
    {"unpack": unpack, "link": link}[sys.argv[1]](*sys.argv[2:])
