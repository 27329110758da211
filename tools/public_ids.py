#!/usr/bin/env python3
"""Writes public.xml for aapt: each resource that res/ defines and that the first commit's generated
R classes (com.alvilin.livevideo.R, com.alvilin.base.R) number keeps that number.
Usage: public_ids.py RES_DIR OUT_FILE"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_FILES = ['001_com/src/main/java/com/alvilin/livevideo/R.java', '001_com/src/main/java/com/alvilin/base/R.java']
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
               'string-array': 'array', 'integer-array': 'array', 'bool': 'bool', 'integer': 'integer',
               'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}


def numbered():
    ids = {}
    for path in R_FILES:
        text = open(os.path.join(ROOT, path), encoding='utf-8').read()
        for kind, body in re.findall(r'class (\w+) \{(.*?)\n    \}', text, re.S):
            if kind == 'styleable':
                continue
            for name, value in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', body):
                ids.setdefault((kind, name), int(value, 0))
    return ids


def defined(res):
    """The (type, name) pairs that res/ defines, and the ids that its values files declare."""
    found, value_ids = set(), set()
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
            if not name.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                continue
            for item in ET.fromstring(text).iter():
                name_attr = item.get('name')
                if not name_attr:
                    continue
                if item.tag == 'attr' and ':' not in name_attr:
                    found.add(('attr', name_attr))
                elif item.tag == 'item' and item.get('type'):
                    found.add((item.get('type'), name_attr))
                    if item.get('type') == 'id':
                        value_ids.add(name_attr)
                elif item.tag in VALUE_TYPES:
                    found.add((VALUE_TYPES[item.tag], name_attr.replace('.', '_')))
    return found, value_ids


def main(res, out):
    ids = numbered()
    style_names = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(res, folder)):
                for s in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(res, folder, name), encoding='utf-8').read()):
                    style_names[s.replace('.', '_')] = s
    found, value_ids = defined(res)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    # aapt checks public ids before it reads layouts: declare the ids that only layouts make
    lines += ['    <item type="id" name="%s" />' % name for kind, name in sorted(found)
              if kind == 'id' and name not in value_ids]
    types = {}
    for kind, name in sorted(found & set(ids)):
        # two builds numbered some types under different type codes (raw logo, connect): the first keeps its
        if types.setdefault(kind, ids[(kind, name)] >> 16) != ids[(kind, name)] >> 16:
            continue
        shown = style_names.get(name, name) if kind == 'style' else name
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, shown, ids[(kind, name)]))
    lines.append('</resources>')
    with open(out, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
