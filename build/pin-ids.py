#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into a copy of res/, so that aapt gives every
resource that res/ defines the id the hand-written R.java holds.  pin-ids.py <R.java> <res-dir>
aapt 1 refuses a <public> for a resource that res/ does not define, so only those are pinned;
every id of R.java is declared in ids.xml, so every id is pinned."""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]
src = re.sub(r'/\*.*?\*/|//[^\n]*', '', open(r_java, encoding='utf-8').read(), flags=re.S)
pins, cls = [], None
for m in re.finditer(r'\bclass\s+(\w+)\s*\{|\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;', src):
    if m.group(1):
        cls = m.group(1)
    elif cls != 'styleable':
        pins.append((cls, m.group(2), m.group(3).lower()))

defined = set()
for d in os.listdir(res):
    path = os.path.join(res, d)
    kind = d.split('-')[0]
    for f in os.listdir(path):
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        for e in ET.parse(os.path.join(path, f)).getroot().iter():
            name = e.get('name')
            if not name or name.startswith('android:'):
                continue
            tag = e.get('type') if e.tag == 'item' else e.tag
            tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
            if tag:
                defined.add((tag, name))

values = os.path.join(res, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n, i in pins:
        if t == 'id' or (t, n) in defined:
            out.write('  <public type="%s" name="%s" id="%s"/>\n' % (t, n, i))
    out.write('</resources>\n')
with open(os.path.join(values, 'ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n, i in pins:
        if t == 'id' and (t, n) not in defined:
            out.write('  <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
