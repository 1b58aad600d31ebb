#!/usr/bin/env python3
"""Keeps not-built.txt, the list of source files the build leaves out for now.

  build/unlist.py [PATH ...]   move these listed files (or folders) into the build, if they compile
  build/unlist.py --all        try every listed file
  build/unlist.py --check      compile the built set only; exit 1 on errors
  build/unlist.py --add PATH   put new files on the list (a new file stays there until it compiles)
  build/unlist.py --aapt       only check that aapt links the resources
  build/unlist.py --errors [PATH...]  compile everything, listed or not; all errors to $UNLIST_DIR/errors.txt

A file leaves the list only when it compiles together with all it uses: the files tried are added to
the built set, Kotlin then javac compile the set (as the Maven build does, R included), and every tried
file with an error, or that uses one that has, goes back on the list; this repeats until the set compiles.
Files already built are never put back: an error in one of them is printed and the run fails.
Needs `mvn generate-sources` to have run once (AAR classes, R, class path).
"""
import os, re, subprocess, sys, glob, shutil, fcntl, time

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "not-built.txt")
T = os.environ.get("UNLIST_DIR") or os.path.join(ROOT, "target", "unlist")
LOCKS = "/tmp/unlist-compile-%d.lock"  # at most two compiles at once on this machine

ROOTS = ["src/main/java", "stubs"]


def all_sources():
    out = []
    for r in ROOTS:
        for d, _, fs in os.walk(os.path.join(ROOT, r)):
            for f in fs:
                if f.endswith(".java") or f.endswith(".kt"):
                    out.append(os.path.relpath(os.path.join(d, f), ROOT))
    return sorted(out)


def read_list():
    if not os.path.exists(LIST):
        return []
    return [l.strip() for l in open(LIST) if l.strip() and os.path.exists(os.path.join(ROOT, l.strip()))]


def write_list(paths):
    with open(LIST, "w") as f:
        for p in sorted(set(paths)):
            f.write(p + "\n")


def classpath():
    cpfile = os.path.join(ROOT, "target", "unlist-cp.txt")
    if not os.path.exists(cpfile):
        subprocess.run(["mvn", "-q", "-o", "dependency:build-classpath", "-DincludeScope=compile",
                        "-Dmdep.outputFile=" + cpfile], cwd=ROOT, check=True)
    jars = [j for j in open(cpfile).read().strip().split(":") if j.endswith(".jar")]
    return jars + [os.path.join(ROOT, "target", "aar-classes")]


def kotlin_jars():
    m2 = os.path.expanduser("~/.m2/repository")
    pats = ["org/jetbrains/kotlin/kotlin-compiler/1.9.24/*.jar",
            "org/jetbrains/kotlin/kotlin-stdlib/1.9.24/kotlin-stdlib-1.9.24.jar",
            "org/jetbrains/kotlin/kotlin-script-runtime/1.9.24/*.jar",
            "org/jetbrains/kotlin/kotlin-reflect/1.6.10/*.jar", "org/jetbrains/kotlin/kotlin-reflect/1.9.24/*.jar",
            "org/jetbrains/kotlin/kotlin-daemon-embeddable/1.9.24/*.jar",
            "org/jetbrains/intellij/deps/trove4j/*/*.jar",
            "org/jetbrains/annotations/13.0/*.jar",
            "org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.5.0/*.jar"]
    out = []
    for p in pats:
        out += [j for j in glob.glob(os.path.join(m2, p)) if not j.endswith("-sources.jar")]
    return out


def stage(built):
    src = os.path.join(T, "src")
    shutil.rmtree(src, ignore_errors=True)
    for p in built:
        rel = p
        for r in ROOTS:
            if p.startswith(r + "/"):
                rel = p[len(r) + 1:]
        dst = os.path.join(src, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        os.link(os.path.join(ROOT, p), dst) if False else shutil.copyfile(os.path.join(ROOT, p), dst)
    return src


def back(staged_path, built):
    """Map a staged path back to its repo path."""
    rel = os.path.relpath(staged_path, os.path.join(T, "src"))
    for r in ROOTS:
        if os.path.join(r, rel) in built:
            return os.path.join(r, rel)
    return None


def gen_r():
    """Links the resources as the Maven build does and writes R to T/r (so new resources count at once)."""
    rdir = os.path.join(T, "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    pk = re.search(r"<r.packages>(.*)</r.packages>", pom).group(1) + ":" + re.search(r"<aar.packages>(.*)</aar.packages>", pom).group(1)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", os.path.join(ROOT, "src/main/res")]
    for d in sorted(glob.glob(os.path.join(ROOT, "target/aar/main/*/res"))):
        cmd += ["-S", d]
    cmd += ["--extra-packages", pk, "-J", rdir]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        print(r.stdout + r.stderr)
        sys.exit("aapt failed")
    return rdir


def compile_lock():
    while True:
        for i in range(2):
            f = open(LOCKS % i, "w")
            try:
                fcntl.flock(f, fcntl.LOCK_EX | fcntl.LOCK_NB)
                return f
            except OSError:
                f.close()
        time.sleep(3)


def compile_set(built):
    """Returns (set of repo paths with errors, error text)."""
    src = stage(built)
    rdir = gen_r()
    lock = compile_lock()
    try:
        return _compile(built, src, rdir)
    finally:
        lock.close()


def _compile(built, src, rdir):
    cp = classpath()
    kout = os.path.join(T, "kotlin-out")
    shutil.rmtree(kout, ignore_errors=True)
    bad, text = set(), ""
    kts = [p for p in built if p.endswith(".kt")]
    if kts:
        cmd = ["java", "-Xmx3g", "-cp", ":".join(kotlin_jars()), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
               "-no-stdlib", "-no-reflect", "-jvm-target", "1.8", "-Xno-param-assertions", "-nowarn",
               "-Xnullability-annotations=@android.annotation:warn",
               "-cp", ":".join(cp), "-d", kout, src, rdir]
        r = subprocess.run(cmd, capture_output=True, text=True)
        out = r.stdout + r.stderr
        for m in re.finditer(r"^(?:e: (?:file://)?)?([^\s:]+\.kt):(?: \(|\d+:\d+: error)", out, re.M):
            p = back(os.path.abspath(m.group(1)), built)
            if p:
                bad.add(p)
        if r.returncode != 0:
            text += out
            if not bad:
                print(out[-5000:])
                sys.exit("kotlinc failed with no file-attributed error")
            return bad, text
    javas = [os.path.join(src, os.path.relpath(p, next(r for r in ROOTS if p.startswith(r + "/"))))
             for p in built if p.endswith(".java")]
    javas += glob.glob(os.path.join(rdir, "**", "R.java"), recursive=True)
    jout = os.path.join(T, "javac-out")
    shutil.rmtree(jout, ignore_errors=True)
    os.makedirs(jout)
    argf = os.path.join(T, "javac-args")
    with open(argf, "w") as f:
        f.write("\n".join('"%s"' % j for j in javas))
    cmd = ["javac", "-J-Xmx4g", "-source", "8", "-target", "8", "-encoding", "UTF-8", "-nowarn", "-proc:none",
           "-Xlint:none", "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW",
           "-cp", ":".join(cp + ([kout] if kts else [])), "-d", jout, "@" + argf]
    r = subprocess.run(cmd, capture_output=True, text=True)
    out = r.stdout + r.stderr
    for m in re.finditer(r"^([^\s:]+\.java):\d+: error:", out, re.M):
        p = back(os.path.abspath(m.group(1)), built)
        if p:
            bad.add(p)
    if r.returncode != 0:
        text += out
        if not bad:
            print(out[-5000:])
            sys.exit("javac failed with no file-attributed error")
    return bad, text


def dependants(gone, trying):
    """Tried files that name a class of a file left out (same package or imported): they would fail next round."""
    info = {}
    for p in trying | set(gone):
        try:
            src = open(os.path.join(ROOT, p), encoding="utf-8", errors="replace").read()
        except OSError:
            continue
        m = re.search(r"^\s*package\s+([\w.]+)", src, re.M)
        imports = set(re.findall(r"^\s*import\s+([\w.]+)", src, re.M))
        info[p] = (m.group(1) if m else "", os.path.splitext(os.path.basename(p))[0],
                   set(re.findall(r"\b[A-Z]\w*", src)), imports)
    out, gone = set(), set(gone)
    while gone:
        names = set((info[p][0], info[p][1]) for p in gone if p in info and "." not in info[p][1])
        gone = set()
        for p in trying - out:
            if p not in info:
                continue
            pkg, _, idents, imports = info[p]
            if any((g == pkg and n in idents) or (g + "." + n) in imports for g, n in names):
                gone.add(p)
        out |= gone
    return out


def show_errors(sources, paths):
    """Compiles every source file, listed or not, and writes all errors to $UNLIST_DIR/errors.txt: Kotlin's of
    the first round, then javac's with only the failing Kotlin files (and the Kotlin files that use them) left out."""
    cur, ktext, rounds = set(sources), "", 0
    while True:
        rounds += 1
        bad, text = compile_set(sorted(cur))
        kbad = set(p for p in bad if p.endswith(".kt"))
        if rounds == 1:
            ktext = text if kbad else ""
        if not kbad:
            break
        kts = set(p for p in cur if p.endswith(".kt")) - kbad
        cur -= kbad | dependants(kbad, kts)
    out = "\n".join(l for l in (ktext + "\n" + text).splitlines() if not l.startswith("warning"))
    with open(os.path.join(T, "errors.txt"), "w") as f:
        f.write(out)
    files = set(re.findall(r"^(\S+\.(?:java|kt)):\d+", out, re.M))
    print("%d files with errors (Kotlin files left out for javac: %d); all errors in %s" %
          (len(files), len(set(sources) - cur), os.path.join(T, "errors.txt")))
    if paths:
        for l in out.splitlines():
            m = re.match(r"^(\S+\.(?:java|kt)):\d+", l)
            if m and any(os.path.relpath(back(os.path.abspath(m.group(1)), set(sources)) or "", ROOT).startswith(p)
                         or (back(os.path.abspath(m.group(1)), set(sources)) or "").startswith(p) for p in paths):
                print(l)


def main():
    args = sys.argv[1:]
    listed = read_list()
    sources = all_sources()
    # new files (not in git's first commit list) that are not listed are simply built
    built = [p for p in sources if p not in set(listed)]
    if args == ["--check"]:
        bad, text = compile_set(built)
        if bad:
            print(text[-20000:])
            sys.exit(1)
        print("built set compiles: %d files" % len(built))
        return
    if args and args[0] == "--errors":
        return show_errors(sources, [os.path.relpath(os.path.abspath(a), ROOT) for a in args[1:]])
    if args == ["--aapt"]:
        gen_r()
        print("aapt links the resources")
        return
    if args and args[0] == "--add":
        with open(LIST + ".lock", "w") as lk:
            fcntl.flock(lk, fcntl.LOCK_EX)
            add = [os.path.relpath(os.path.abspath(a), ROOT) for a in args[1:]]
            write_list(read_list() + [a for a in add if a in set(sources)])
        return
    if args == ["--all"]:
        trying = set(p for p in listed if p in set(sources))
    else:
        trying = set()
        for a in args:
            a = os.path.relpath(os.path.abspath(a), ROOT)
            trying |= set(p for p in listed if p == a or p.startswith(a.rstrip("/") + "/"))
    if not trying:
        sys.exit("nothing listed to try")
    fixed = set(built)
    rounds = 0
    while True:
        rounds += 1
        cur = sorted(fixed | trying)
        bad, text = compile_set(cur)
        print("round %d: %d tried, %d with errors" % (rounds, len(trying), len(bad)), flush=True)
        if not bad:
            break
        broke = bad & fixed
        if broke:
            print(text[-20000:])
            sys.exit("files already built fail: " + " ".join(sorted(broke)))
        trying -= bad
        trying -= dependants(bad, trying)
        with open(os.path.join(T, "last-errors.txt"), "w") as f:
            f.write(text)
        shutil.copyfile(os.path.join(T, "last-errors.txt"), os.path.join(T, "errors-round%d.txt" % rounds))
        if not trying:
            break
    with open(LIST + ".lock", "w") as lk:
        fcntl.flock(lk, fcntl.LOCK_EX)
        now = read_list()  # others may have changed it meanwhile
        write_list([p for p in now if p not in trying])
    print("%d files left the list; %d remain listed" % (len(trying), len(read_list())))


if __name__ == "__main__":
    main()
