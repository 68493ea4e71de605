// The app's Parse backend: the real parse-server on PostgreSQL, on loopback only, with the app's
// Cloud Code and a mail adapter that writes each mail into a folder.
const path = require('path');
const { ParseServer } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://localhost:${port}/parse`;

ParseServer.startApp({
  appId: 'luckydraw',
  clientKey: 'luckydraw-client-key',
  masterKey: process.env.PARSE_MASTER_KEY || 'luckydraw-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://luckydraw:luckydraw@127.0.0.1:5432/luckydraw',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL,
  publicServerURL: serverURL,
  appName: 'Lucky Draw',
  host: '127.0.0.1',
  port,
  mountPath: '/parse',
  allowClientClassCreation: false,
  verifyUserEmails: false,
  emailAdapter: {
    module: path.join(__dirname, 'mail-adapter.js'),
    options: { folder: process.env.MAIL_DIR || path.join(__dirname, 'mail') },
  },
}).catch((error) => {
  console.error(error);
  process.exit(1);
});
