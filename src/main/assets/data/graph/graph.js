// Loads the data file named by the page's "data" parameter; it sets chart (or nothing, when reset to []).
document.write('<script src="' + /data=([\w.]+)/.exec(location.search)[1] + '"><\/script>');

/** The series: y range, level, then one row a point (x label, value, tooltip). */
function showChart() {
	if (!window.chart) return;
	var html = '<p>' + chart.yMin + ' - ' + chart.yMax + '</p><p>Lv ' + chart.level + '</p><table>';
	for (var i = chart.first; i < chart.data.length; i++) {
		html += '<tr><td>' + chart.x[i] + '</td><td>' + chart.data[i] + '</td><td>' + chart.tooltip[i] + '</td></tr>';
	}
	document.write(html + '</table>');
}

/** The header of a line chart: study days, average a day, total. */
function showInfo() {
	if (!window.chart) return;
	document.write('<p>学習日数 ' + chart.rows[0] + '日</p><p>1日平均 ' + chart.rows[1] + '分</p><p>累計 '
			+ chart.rows[2] + '時間</p>');
}
