-- The stand-in server's sample dictionary: data of our own, made for testing the app.
-- dict.db is built from this script and zipped alone at the root of dicts/quranru2/1/dict.db.zip
-- (see README). Free database: no words table.
CREATE TABLE structure (_id INTEGER PRIMARY KEY, name TEXT, casename TEXT, parentid INTEGER, ordernum INTEGER, searchable TEXT);
CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descr TEXT, direction INTEGER, parentid INTEGER, ordernum INTEGER, searchable TEXT);

INSERT INTO structure VALUES (1, 'sample reference', 'Sample reference', 0, 0, '0');
INSERT INTO structure VALUES (2, 'first chapter', 'First chapter', 1, 1, '1');
INSERT INTO structure VALUES (3, 'second chapter', 'Second chapter', 1, 2, '1');
INSERT INTO structure VALUES (4, 'first section', 'First section', 2, 1, '1');
INSERT INTO structure VALUES (5, 'second section', 'Second section', 2, 2, '1');

INSERT INTO dictionary VALUES (1, 'about this sample', 'About this sample', '<descr>A small reference made for testing.</descr> It has <num>2</num> chapters.', 0, 1, 10, '1');
INSERT INTO dictionary VALUES (2, 'first article', 'First article', '<t>first</t> <descr>The opening article of the first chapter.</descr><br>1. One point<br>2. Another point', 0, 2, 1, '1');
INSERT INTO dictionary VALUES (3, 'first note', 'First note', '<tr>note</tr><sppart>noun</sppart> a) short b) long', 0, 4, 1, '1');
INSERT INTO dictionary VALUES (4, 'second note', 'Second note', '<descr>A note in the second section.</descr> 1) first 2) second', 0, 5, 1, '1');
INSERT INTO dictionary VALUES (5, 'second article', 'Second article', '<synonims>other</synonims> <descr>The article of the second chapter.</descr>', 0, 3, 1, '1');
INSERT INTO dictionary VALUES (6, 'summary', 'Summary', '<descr>The last article of the sample.</descr>', 0, 1, 20, '1');
