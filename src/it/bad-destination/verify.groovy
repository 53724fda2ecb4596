def log = new File(basedir, 'build.log').text
assert log.contains('Could not create generated directory') && log.contains('Could not read')
