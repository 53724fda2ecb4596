def html = { new File(basedir, 'target/' + it).getText('ISO-8859-1') }
def repo = new File(localRepositoryPath, 'it/generate/1.0/generate-1.0')
def manual = html('generate-1.0-manual.html')
assert manual.contains('>Caf\u00e9</a></h1>')
assert manual.indexOf('Caf\u00e9') < manual.indexOf('Diagram')
assert manual.indexOf('<svg') > manual.indexOf('Diagram')
assert manual.contains('Alice') && manual.contains('Bob') && !manual.contains('<pre>')
assert html('plain.html').contains('<pre><code class="uml">Alice -&gt; Bob')
assert html('site/intro.html') == html('generate-1.0-draft.html')
// installed or not; removed either way, so that the next run checks afresh
assert new File(repo.path + '-manual.html').delete() && new File(repo.path + '.html').delete()
assert !new File(repo.path + '-draft.html').delete()
