assert new File(basedir, 'target/timeout-1.0.html').text == '<p>after</p>'
