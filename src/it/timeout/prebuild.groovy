// an ordinary document too long to parse within pegdown's 2 s, then a short one
new File(basedir, 'slow.md').text = (1..100000).collect { "Paragraph $it, with *some* text.\n\n" }.join()
new File(basedir, 'short.md').text = 'after'
true
