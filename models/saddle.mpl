PLOT3D(GRID(-1..1, -1..1, [[1., 0., -1.], [0., 0., 0.], [-1., 0., 1.]]), AXES(BOXED), TITLE("Saddle"))
