// Line chart data: rows = study days, average minutes a day, total hours; point 0 is the line's start.
var chart = {rows: ['@ROW1@', '@ROW2@', '@ROW3@'], yMax: @Y_MAX@, yMin: @Y_MIN@, data: @DATA@, x: @X@,
	tooltip: @TOOLTIP@, level: @PANDA@, left: @LEFT@, first: 1};
