//Maya ASCII 4.0 scene
requires maya "4.0";
createNode transform -n "pyramidP";
createNode mesh -n "pyramid" -p "pyramidP";
setAttr -s 5 ".vt[0:4]"
0.0 0.0 0.0
1.0 0.0 0.0
1.0 1.0 0.0
0.0 1.0 0.0
0.5 0.5 1.0;
setAttr -s 8 ".ed[0:7]"
0 1 0
1 2 0
2 3 0
3 0 0
0 4 0
1 4 0
2 4 0
3 4 0;
setAttr -s 5 ".fc[0:4]" -type "polyFaces"
f 4 -3 -2 -1 -4
f 3 0 5 -5
f 3 1 6 -6
f 3 2 7 -7
f 3 3 4 -8;
