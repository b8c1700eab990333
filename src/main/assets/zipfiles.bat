@echo off
rem Minihost Retro: the Windows twin of zipfiles.sh, sent to the host by Initialize.
rem %1 = user name
rem %2 = folder to start searching in
rem %3 = file to search for
rem The hits go into filefind.zip beside this script.

set ZIPFILE=%~dp0filefind.zip
set LISTFILE=%~dp0files.txt

if exist "%ZIPFILE%" del "%ZIPFILE%"

dir /s /b "%~2\%~3" > "%LISTFILE%"
type "%LISTFILE%"
powershell -NoProfile -Command "Compress-Archive -LiteralPath (Get-Content -LiteralPath '%LISTFILE%') -DestinationPath '%ZIPFILE%'"

del "%LISTFILE%"
