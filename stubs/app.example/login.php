<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Game login</title></head>
<body>
<h1>Game login</h1>
<form method="post"><input name="user"> <input name="password" type="password"> <button>Log in</button></form>
</body>
</html>
