// Mail adapter of the app's Parse backend: no mail leaves this machine; each mail (the password
// reset) is written as a text file into the folder given in its options.
const fs = require('fs');
const path = require('path');

module.exports = (options) => ({
  sendMail({ to, subject, text }) {
    fs.mkdirSync(options.folder, { recursive: true });
    const name = `${Date.now()}-${String(to).replace(/[^A-Za-z0-9@._-]/g, '_')}.txt`;
    fs.writeFileSync(path.join(options.folder, name), `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
    return Promise.resolve();
  },
});
