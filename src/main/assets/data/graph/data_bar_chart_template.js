// Bar chart data: rows = learning time, average, your rank, user count.
var chart = {rows: ['@ROW1@', '@ROW2@', '@ROW3@', '@ROW4@'], yMax: @Y_MAX@, yMin: @Y_MIN@, data: @DATA@, x: @X@,
	colorPosition: @COLOR_POSITION@, tooltip: @TOOLTIP@, level: @PANDA@, first: 0};
