// Stands in for the Tencent OMA template library's parser states: in plain text, in a $name or
// ${name}, or in the default value after "${?".
package com.tencent.oma.substitution;

enum ParseState {
    NOT_IN_VAR,
    IN_VAR,
    IN_DEFAULT_VALUE
}
