/*
 * Schedules, cancels and checks delayed messages on an Android Handler so that a command sent to
 * the host can be repeated and timed out. For most command strings, send first cancels any pending
 * messages for that command. It then queues two messages: a first code carrying the byte buffer,
 * and an empty second code set for a later time. remove cancels the same codes that send queues,
 * and hasWhat reports whether the later of the two is still pending. Each command therefore has at
 * most one pending pair, and what happens when a message fires is up to the code that owns the
 * Handler.
 */
package com.zenlavex.irhost.util;

import android.os.Handler;
import android.os.Message;

/**
 * Message在中控使用,目的就是实现重发机制
 */
public class Msg {
    private static final String TAG = Msg.class.getSimpleName();

    /**
     * Passing a null token to removeCallbacksAndMessages drops every pending message and posted
     * Runnable on this Handler, not only the codes used by this class. A null handler is ignored.
     */
    public static void removeAll(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels both message codes that send queues for the given command. Unknown or null commands
     * leave the queue untouched. For example, "cl" removes codes 5 and 6, the buffer-carrying
     * message and the later empty one.
     */
    public static void remove(Handler handler, String cmd) {
        if (handler != null) {
            // The null check comes first so that the string comparisons below only run on a real
            // command.
            if (null == cmd) {
                return;
            }
            if ("cl".equals(cmd)) {
                handler.removeMessages(5);
                handler.removeMessages(6);
            } else  if ("ul".equals(cmd)) {
                handler.removeMessages(49);
                handler.removeMessages(48);
            }else  if ("up".equals(cmd)) {
                handler.removeMessages(54);
                handler.removeMessages(53);
            }else  if ("ur".equals(cmd)) {
                handler.removeMessages(51);
                handler.removeMessages(50);
            } else if ("dc".equals(cmd)) {
                handler.removeMessages(23);
                handler.removeMessages(24);
            } else if ("dc-rf".equals(cmd)) {
                handler.removeMessages(43);
                handler.removeMessages(44);
            } else if ("ic".equals(cmd)) {
                handler.removeMessages(31);
                handler.removeMessages(32);
            } else if ("ic2".equals(cmd)) {
                handler.removeMessages(45);
            } else if ("ir".equals(cmd)) {
                handler.removeMessages(46);
                handler.removeMessages(47);
            } else if ("tm".equals(cmd)) {
                handler.removeMessages(21);
                handler.removeMessages(22);
            } else if ("qa".equals(cmd)) {
                handler.removeMessages(1);
                handler.removeMessages(2);
            } else if ("qg".equals(cmd)) {
                handler.removeMessages(3);
                handler.removeMessages(4);
            } else if ("cd".equals(cmd)) {
                handler.removeMessages(15);
                handler.removeMessages(16);
            } else if ("mp".equals(cmd)) {
                handler.removeMessages(27);
                handler.removeMessages(28);
            } else if ("hb".equals(cmd)) {
                handler.removeMessages(33);
                handler.removeMessages(34);
            } else if ("cs".equals(cmd)) {
                handler.removeMessages(17);
                handler.removeMessages(18);
            } else if ("ls".equals(cmd)) {
                handler.removeMessages(41);
                handler.removeMessages(42);
            } else if ("ls-cd".equals(cmd)) {
                handler.removeMessages(35);
            }
        }
    }

    /**
     * Reports whether a command's pending pair has not yet run out. For each command it checks the
     * code send schedules with the longer delay. It returns false for a null handler, a null
     * command or a command not listed here.
     */
    public static boolean hasWhat(Handler handler, String cmd) {
        boolean result = false;
        if (handler != null && cmd != null) {
            if ("cl".equals(cmd)) {
                // After send(handler, 1, "cl", buf), code 5 fires at 1800 ms and code 6 at 3000
                // ms. Between 1800 and 3000 ms this still returns true, because only the later
                // code 6 is checked.
                result = handler.hasMessages(6);
            } else if ("dc".equals(cmd)) {
                result = handler.hasMessages(24);
            } else if ("dc-rf".equals(cmd)) {
                result = handler.hasMessages(44);
            } else if ("ic".equals(cmd)) {
                result = handler.hasMessages(32);
            } else if ("ic2".equals(cmd)) {
                // "ic2" has a single message, so this checks the buffer-carrying code 45 itself.
                result = handler.hasMessages(45);
            } else if ("ir".equals(cmd)) {
                result = handler.hasMessages(47);
            } else if ("tm".equals(cmd)) {
                result = handler.hasMessages(22);
            } else if ("qa".equals(cmd)) {
                result = handler.hasMessages(2);
            } else if ("qg".equals(cmd)) {
                result = handler.hasMessages(4);
            } else if ("cd".equals(cmd)) {
                result = handler.hasMessages(16);
            } else if ("mp".equals(cmd)) {
                result = handler.hasMessages(28);
            } else if ("hb".equals(cmd)) {
                result = handler.hasMessages(34);
            } else if ("ls".equals(cmd)) {
                result = handler.hasMessages(42);
            } else if ("ls-cd".equals(cmd)) {
                // "ls-cd" is checked on its only code, 35.
                result = handler.hasMessages(35);
            } else if ("cs".equals(cmd)) {
                result = handler.hasMessages(18);
            }else if ("ul".equals(cmd)) {
                result = handler.hasMessages(48);
            }else if ("up".equals(cmd)) {
                result = handler.hasMessages(53);
            }else if ("ur".equals(cmd)) {
                result = handler.hasMessages(50);
            }
        }
        // Stays false when no branch matched.
        return result;
    }

    /**
     * Queues the message pair for one command, replacing any pair already pending for it.
     * socketModel picks the delays: value 1 gives the shorter pair, any other value the longer
     * one. Some commands use fixed delays that ignore it. buf is attached to the first message as
     * msg.obj. Unknown or null commands queue nothing.
     */
    public static void send(Handler handler, int socketModel, String cmd, byte[] buf) {
        if (handler != null) {
            // Pending codes for this command are cleared before queuing, so repeated sends restart
            // the timing instead of stacking duplicate messages.
            if ("hb".equals(cmd)) {
                if (handler.hasMessages(33)) {
                    handler.removeMessages(33);
                }
                if (handler.hasMessages(34)) {
                    handler.removeMessages(34);
                }
                // obtainMessage reuses a pooled Message already targeted at this handler. Setting
                // obj and what before sending is what lets the handler's receiver tell the
                // commands apart and get the payload.
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 33;
                // With socketModel 1 the payload message fires at 1800 ms and the empty code 34 at
                // 3000 ms. With any other value they fire at 3000 ms and 5000 ms.
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                // The second message is empty, and its delay is always longer than the first.
                // hasWhat relies on this code to tell whether the pair is still pending.
                handler.sendEmptyMessageDelayed(34, (socketModel == 1 ? 3000 : 5000));
            } else if ("cl".equals(cmd)) {
                if (handler.hasMessages(5)) {
                    handler.removeMessages(5);
                }
                if (handler.hasMessages(6)) {
                    handler.removeMessages(6);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 5;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                handler.sendEmptyMessageDelayed(6, (socketModel == 1 ? 3000 : 5000));
            }  else if ("ul".equals(cmd)) {
                // "ul", "up" and "ur" use fixed 1800/3000 ms delays whatever the socketModel. For
                // these the buffer code is the higher number: 49 with 48, 54 with 53, 51 with 50.
                if (handler.hasMessages(49)) {
                    handler.removeMessages(49);
                }
                if (handler.hasMessages(48)) {
                    handler.removeMessages(48);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 49;
                handler.sendMessageDelayed(msg, 1800);
                handler.sendEmptyMessageDelayed(48, 3000);
            }else if ("up".equals(cmd)) {
                if (handler.hasMessages(54)) {
                    handler.removeMessages(54);
                }
                if (handler.hasMessages(53)) {
                    handler.removeMessages(53);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 54;
                handler.sendMessageDelayed(msg, 1800);
                handler.sendEmptyMessageDelayed(53, 3000);
            }else if ("ur".equals(cmd)) {
                if (handler.hasMessages(51)) {
                    handler.removeMessages(51);
                }
                if (handler.hasMessages(50)) {
                    handler.removeMessages(50);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 51;
                handler.sendMessageDelayed(msg, 1800);
                handler.sendEmptyMessageDelayed(50, 3000);
            } else if ("dc".equals(cmd)) {
                if (handler.hasMessages(23)) {
                    handler.removeMessages(23);
                }
                if (handler.hasMessages(24)) {
                    handler.removeMessages(24);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 23;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                handler.sendEmptyMessageDelayed(24, (socketModel == 1 ? 3000 : 5000));
            } else if ("dc-rf".equals(cmd)) {
                if (handler.hasMessages(43)) {
                    handler.removeMessages(43);
                }
                if (handler.hasMessages(44)) {
                    handler.removeMessages(44);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 43;
                // dc-rf has the shortest timings. With socketModel 1 the payload fires at 200 ms
                // and code 44 at 1000 ms. Otherwise they fire at 500 ms and 10000 ms.
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 200 : 500));
                handler.sendEmptyMessageDelayed(44, (socketModel == 1 ? 1000 : 10000));
            } else if ("ic".equals(cmd)) {
                if (handler.hasMessages(31)) {
                    handler.removeMessages(31);
                }
                if (handler.hasMessages(32)) {
                    handler.removeMessages(32);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 31;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                handler.sendEmptyMessageDelayed(32, (socketModel == 1 ? 3000 : 5000));
            } else if ("ic2".equals(cmd)) {
                // "ic2" queues only the buffer message 45, at 200 or 500 ms, with no second code
                // after it.
                if (handler.hasMessages(45)) {
                    handler.removeMessages(45);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 45;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 200 : 500));
            } else if ("ir".equals(cmd)) {
                if (handler.hasMessages(46)) {
                    handler.removeMessages(46);
                }
                if (handler.hasMessages(47)) {
                    handler.removeMessages(47);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 46;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                handler.sendEmptyMessageDelayed(47, (socketModel == 1 ? 3000 : 5000));
            } else if ("cs".equals(cmd)) {
                if (handler.hasMessages(17)) {
                    handler.removeMessages(17);
                }
                if (handler.hasMessages(18)) {
                    handler.removeMessages(18);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 17;
                handler.sendMessageDelayed(msg, (socketModel == 1 ? 1800 : 3000));
                handler.sendEmptyMessageDelayed(18, (socketModel == 1 ? 3000 : 5000));
            } else if ("tm".equals(cmd)) {
                // "tm", "cd", "mp" and "ls" also ignore socketModel, using 1800 ms for the payload
                // and 3000 ms for the empty code. The trailing l makes these delays long literals.
                if (handler.hasMessages(21)) {
                    handler.removeMessages(21);
                }
                if (handler.hasMessages(22)) {
                    handler.removeMessages(22);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 21;
                handler.sendMessageDelayed(msg, 1800l);
                handler.sendEmptyMessageDelayed(22, 3000l);
            } else if ("cd".equals(cmd)) {
                if (handler.hasMessages(15)) {
                    handler.removeMessages(15);
                }
                if (handler.hasMessages(16)) {
                    handler.removeMessages(16);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 15;
                handler.sendMessageDelayed(msg, 1800l);
                handler.sendEmptyMessageDelayed(16, 3000l);
            } else if ("mp".equals(cmd)) {
                if (handler.hasMessages(27)) {
                    handler.removeMessages(27);
                }
                if (handler.hasMessages(28)) {
                    handler.removeMessages(28);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 27;
                handler.sendMessageDelayed(msg, 1800l);
                handler.sendEmptyMessageDelayed(28, 3000l);
            } else if ("ls".equals(cmd)) {
                if (handler.hasMessages(41)) {
                    handler.removeMessages(41);
                }
                if (handler.hasMessages(42)) {
                    handler.removeMessages(42);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 41;
                handler.sendMessageDelayed(msg, 1800l);
                handler.sendEmptyMessageDelayed(42, 3000l);
            } else if ("ls-cd".equals(cmd)) {
                // "ls-cd" ignores buf and queues only the empty code 35, 15000 ms ahead.
                // Re-sending before then pushes that time back.
                if (handler.hasMessages(35)) {
                    handler.removeMessages(35);
                }
                handler.sendEmptyMessageDelayed(35, 15000);
            } else if ("ir".equals(cmd)) {
                if (handler.hasMessages(15)) {
                    handler.removeMessages(15);
                }
                if (handler.hasMessages(16)) {
                    handler.removeMessages(16);
                }
                Message msg = handler.obtainMessage();
                msg.obj = buf;
                msg.what = 15;
                handler.sendMessageDelayed(msg, 1800l);
                handler.sendEmptyMessageDelayed(16, 3000l);
            }
        }
    }

}
