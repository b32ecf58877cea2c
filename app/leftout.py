#!/usr/bin/env python3
"""Run in the checkout's root: python3 app/leftout.py [--write]. Finds the largest set of
src/main/java files that compiles (javac and kotlinc, with stubs/ and the libraries, R from
app/aapt.sh), by dropping the files with errors until none has any. Prints what changed against app/left-out.txt; with --write, rewrites
app/left-out.txt and the README's list of files left out. Errors of each round: .leftout/."""
import os, re, subprocess, sys, shutil, collections, json
ROOT=os.getcwd()
SRC=ROOT+'/src/main/java'
RGEN=ROOT+'/app/target/generated-sources/r'
W=ROOT+'/.leftout'
HOME=os.path.expanduser('~')
ANDROID=HOME+'/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar'
KC='org.jetbrains.kotlin:kotlin-compiler-embeddable:2.2.21'
def sh(cmd, **kw):
    r=subprocess.run(cmd,shell=True,capture_output=True,text=True,**kw)
    if r.returncode: print(r.stdout[-3000:],r.stderr[-3000:]); sys.exit('failed: '+cmd)
    return r
os.makedirs(W,exist_ok=True)
sh('mvn -B -q -pl deps,stubs -am compile')
sh('mvn -B -q -f deps/pom.xml dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=%s/cp.txt'%W)
jars=[p for p in open(W+'/cp.txt').read().strip().split(':') if p.endswith('.jar')]
CP=':'.join(jars+[ROOT+'/deps/target/aar-classes.jar',ANDROID,ROOT+'/stubs/target/classes'])
if not os.path.exists(W+'/kcp.txt'):
    os.makedirs(W+'/kc',exist_ok=True)
    open(W+'/kc/pom.xml','w').write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>kc</artifactId><version>1</version><dependencies><dependency><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compiler-embeddable</artifactId><version>2.2.21</version></dependency></dependencies></project>')
    sh('mvn -B -q -f %s/kc/pom.xml dependency:build-classpath -Dmdep.outputFile=%s/kcp.txt'%(W,W))
KCP=open(W+'/kcp.txt').read().strip()
sh('bash app/aapt.sh')
def allfiles():
    out=[]
    for d,_,fs in os.walk(SRC):
        for f in fs:
            if f.endswith('.java') or f.endswith('.kt'): out.append(os.path.relpath(os.path.join(d,f),SRC))
    return sorted(out)
inc=allfiles()
first={}
def note(rel,msg):
    first.setdefault(rel,[])
    if msg not in first[rel]: first[rel].append(msg)
def stage():
    shutil.rmtree(W+'/src',ignore_errors=True)
    for f in inc:
        os.makedirs(os.path.dirname(W+'/src/'+f),exist_ok=True)
        shutil.copy(SRC+'/'+f, W+'/src/'+f)
def kotlin(rnd):
    shutil.rmtree(W+'/kout',ignore_errors=True); os.makedirs(W+'/kout')
    if not [f for f in inc if f.endswith('.kt')]: return set()
    r=subprocess.run(['java','-Xmx3g','-cp',KCP,'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler','-no-stdlib','-no-reflect','-jvm-target','1.8',
         '-cp',CP,'-d',W+'/kout',W+'/src',RGEN],capture_output=True,text=True,cwd=W)
    open(W+'/kotlinc-%d.txt'%rnd,'w').write(r.stderr)
    bad=set()
    for m in re.finditer(r'^(?:e: )?(?:file://)?(\S+?\.(?:kt|java)):(\d+):(\d+):? error: (.*)$', r.stderr, re.M):
        p=os.path.abspath(os.path.join(W,m.group(1)))
        if p.startswith(W+'/src/'):
            rel=p[len(W+'/src/'):]; bad.add(rel)
            if rel not in done: 
                u=re.match(r"unresolved reference '?(\w+)'?",m.group(4)); note(rel,u.group(1) if u else '')
    if r.returncode!=0 and not bad: print(r.stderr[-3000:]); sys.exit(1)
    return bad
def java(rnd):
    js=[W+'/src/'+f for f in inc if f.endswith('.java')]
    for d,_,fs in os.walk(RGEN): js+=[os.path.join(d,f) for f in fs if f.endswith('.java')]
    open(W+'/files.txt','w').write('\n'.join(js))
    shutil.rmtree(W+'/jout',ignore_errors=True); os.makedirs(W+'/jout')
    r=subprocess.run(['javac','-J-Xmx3g','-nowarn','-proc:none','-implicit:none','-Xmaxerrs','100000','-XDshould-stop.ifError=FLOW',
         '-source','8','-target','8','-encoding','UTF-8','-cp',CP+':'+W+'/kout','-d',W+'/jout','@'+W+'/files.txt'],capture_output=True,text=True)
    open(W+'/javac-%d.txt'%rnd,'w').write(r.stderr)
    bad=set(); lines=r.stderr.split('\n')
    for i,l in enumerate(lines):
        m=re.match(r'^(\S+?\.java):(\d+): error: (.*)$',l)
        if not m: continue
        if not m.group(1).startswith(W+'/src/'): print('error outside the sources:',l); continue
        rel=m.group(1)[len(W+'/src/'):]; bad.add(rel)
        if rel in done: continue
        msg=m.group(3); name=''
        for l2 in lines[i+1:i+7]:
            s=re.match(r'^\s+symbol:\s+\w+\s+(\w+)',l2)
            if s: name=s.group(1)
            lo=re.match(r'^\s+location:\s+class\s+(?:R\.)?(\w+)$',l2)
            if lo and name and re.match(r'^(layout|string|drawable|color|dimen|style|menu|array|attr|raw|xml|anim|integer|bool|font|plurals|styleable|mipmap|animator|id)$',lo.group(1)):
                name='R.%s.%s'%(lo.group(1),name)
        pm=re.match(r'package (\S+) does not exist',msg)
        note(rel, pm.group(1) if pm else name)
    if r.returncode!=0 and not bad: print(r.stderr[-3000:]); sys.exit(1)
    return bad
done=set(); rnd=0
while True:
    rnd+=1; stage()
    kb=kotlin(rnd)
    if kb: done|=kb; inc=[f for f in inc if f not in kb]; print(rnd,'kotlin files with errors',len(kb),flush=True); continue
    jb=java(rnd); done|=jb
    print(rnd,'java files with errors',len(jb),'kept',len(inc),flush=True)
    if not jb: break
    inc=[f for f in inc if f not in jb]
out=[f for f in allfiles() if f not in inc]
old=[l.strip() for l in open(ROOT+'/app/left-out.txt') if l.strip()]
print('compiles:',len(inc),'left out:',len(out))
print('newly in:',sorted(set(old)-set(out)))
print('newly out:',sorted(set(out)-set(old)))
if '--write' in sys.argv:
    open(ROOT+'/app/left-out.txt','w').write(''.join(f+'\n' for f in out))
    lines=[]
    for f in out:
        names=[n for n in first.get(f,[]) if n]
        if names: why='does not compile: no '+', '.join('`%s`'%n for n in names[:4])+(' and more' if len(names)>4 else '')
        elif first.get(f): why='does not compile: its members do not match the types it uses'
        else: why='uses files that are left out'
        lines.append('- `%s`: %s\n'%(f,why))
    readme=open(ROOT+'/README.md').read()
    a=readme.index('## Files left out'); b=readme.index('\n- `',a); c=readme.index('\n## ',b)
    readme=readme[:b+1]+''.join(lines)+readme[c:]
    open(ROOT+'/README.md','w').write(readme)
    print('wrote app/left-out.txt and the README list')
